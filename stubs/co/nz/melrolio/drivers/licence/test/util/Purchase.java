/*
 * Stand-in for Google Play billing's record of one purchase.
 */
package co.nz.melrolio.drivers.licence.test.util;

public class Purchase {

	private final String mSku;

	/**
	 * Built from the SKU alone; the real one parses purchase JSON and keeps its signature.
	 */
	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
