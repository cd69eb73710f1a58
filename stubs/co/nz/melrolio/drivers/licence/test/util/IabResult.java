/*
 * Stand-in for Google Play billing's result of a billing call: success or failure with a message.
 */
package co.nz.melrolio.drivers.licence.test.util;

public class IabResult {

	private final boolean mSuccess;
	private final String mMessage;

	/**
	 * Takes a boolean where the real class takes a billing response code.
	 */
	public IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
