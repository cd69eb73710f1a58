/*
 * Stand-in for Google Play billing's service interface. No billing service answers here, so no
 * binder arrives and asInterface has nothing to wrap.
 */
package com.android.vending.billing;

import android.os.IBinder;

public interface IInAppBillingService {

	class Stub {
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A remote binder gives null here, while generated AIDL code wraps it in a proxy.
			return (IInAppBillingService) binder.queryLocalInterface(IInAppBillingService.class.getName());
		}
	}
}
