/* Part of the stand-in for the store's in-app billing (see IabHelper): a purchase of one product (SKU). The store
 * is not reached, so only a test's own IabHelper.setTestPurchase makes one. */
package com.calvaza.android.util.Iab;

public class Purchase {

	public String						mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
