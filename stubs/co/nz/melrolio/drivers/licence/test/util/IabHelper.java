/*
 * Stand-in for Google Play billing's in-app billing helper, which can't be had here. It answers
 * unpaid: setup succeeds, and the inventory holds no purchase and a purchase fails, unless a
 * test's own call has put that SKU in PAID_SKUS. Every answer reaches its listener later on the
 * main looper, as the real service answers asynchronously; after dispose() none is delivered.
 */
package co.nz.melrolio.drivers.licence.test.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	/** The SKUs the stand-in treats as paid. Empty; only a test fills it. */
	public static final Set<String> PAID_SKUS = new HashSet<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Both arguments are ignored here; the real helper keeps the context and uses the key to check
	 * purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashSet<String>(PAID_SKUS));
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		final boolean paid = PAID_SKUS.contains(sku);
		answer(new Runnable() {
			public void run() {
				if (paid) {
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(false, "Not paid: " + sku), null);
				}
			}
		});
	}

	/** The stand-in starts no activity, so it has no result to handle. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mDisposed = true;
	}

	private void answer(final Runnable listenerCall) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					listenerCall.run();
				}
			}
		});
	}
}
