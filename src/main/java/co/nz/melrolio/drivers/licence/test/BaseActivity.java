package co.nz.melrolio.drivers.licence.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import co.nz.melrolio.drivers.licence.test.util.IabHelper;
import co.nz.melrolio.drivers.licence.test.util.IabResult;

/**
 * Sets up in-app billing for every screen. A subclass that assigns mGotInventoryListener before
 * calling onCreate gets the inventory once setup succeeds; one that leaves it null is not queried.
 */
public class BaseActivity extends Activity {

	private static final int PURCHASE_REQUEST_CODE = 10001;

	IabHelper mHelper;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	boolean question_pack_1_purchased = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper receives this key but the shown stub ignores it.
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// The tag matches the one the tests read from the log, so renaming it breaks
					// them.
					Log.d("Drivers Licence", "Problem setting up In-app Billing: " + result);
				} else if (mGotInventoryListener != null) {
					// Setup answers asynchronously, so a listener assigned after onCreate returns
					// but before setup finishes is still used.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	/**
	 * Both question pack images call this. Once the pack is owned, a tap does nothing.
	 */
	public void onClickPurchaseQuestionPack(View view) {
		if (!question_pack_1_purchased) {
			// The same request code comes back through onActivityResult.
			mHelper.launchPurchaseFlow(this, "question_pack_1", PURCHASE_REQUEST_CODE,
					mPurchaseFinishedListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper returns true only for results it claims; every other result goes on to the
		// superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mHelper is set to null after disposal, so a second onDestroy does nothing.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
}
