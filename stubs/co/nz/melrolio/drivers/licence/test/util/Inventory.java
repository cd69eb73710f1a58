/*
 * Stand-in for Google Play billing's inventory: the SKUs that the user owns.
 */
package co.nz.melrolio.drivers.licence.test.util;

import java.util.Set;

public class Inventory {

	private final Set<String> mOwnedSkus;

	Inventory(Set<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku) {
		return mOwnedSkus.contains(sku);
	}
}
