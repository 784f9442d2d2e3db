/* Stand-in for the store's in-app billing (Play billing through IabHelper). The store is not reached and no key is
 * checked: setup succeeds, the inventory holds no purchase and a purchase flow ends in a failure result, so the app
 * stays unpaid. Only a test's own call to setTestPurchase puts a purchase in the inventory. Listeners are called on
 * the main thread, as the store's answers would be. */
package com.calvaza.android.util.Iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	public static final int				BILLING_RESPONSE_RESULT_OK					= 0;
	public static final int				BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE	= 4;

	/** Set only by a test's own call to setTestPurchase. */
	private static Purchase				testPurchase;

	public Handler						mHandler	= new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * For tests only: the inventory then holds a purchase of sku (null clears it). Nothing in the app calls it.
	 */
	public static void setTestPurchase(String sku) {
		testPurchase = sku == null ? null : new Purchase(sku);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (testPurchase != null) {
			inv.mPurchaseMap.put(testPurchase.getSku(), testPurchase);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
			String extraData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
						"Item unavailable: " + sku), null);
			}
		});
	}

	/**
	 * No purchase screen is ever started, so no activity result is the helper's: always false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Answers not yet delivered are dropped. */
	public void dispose() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
