/* Part of the stand-in for the store's in-app billing (see IabHelper): the purchases the user owns. It holds
 * none, unless a test's own IabHelper.setTestPurchase added one. */
package com.calvaza.android.util.Iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	Map<String, Purchase>				mPurchaseMap	= new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}
}
