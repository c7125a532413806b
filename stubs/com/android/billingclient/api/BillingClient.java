// Stand-in for Play Billing's client (no billing service here): it answers as an account that
// bought nothing, and a purchase flow ends without a purchase. Only a test's own call of
// setForTest gives it purchases or product details.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	private static List<Purchase> ourPurchases = new ArrayList<>();
	private static List<SkuDetails> ourSkuDetails = new ArrayList<>();

	public static void setForTest(List<Purchase> purchases, List<SkuDetails> skuDetails) {
		ourPurchases = purchases;
		ourSkuDetails = skuDetails;
	}

	public List<Purchase> queryPurchases() {
		return new ArrayList<>(ourPurchases);
	}

	public List<SkuDetails> querySkuDetails(List<String> skus) {
		List<SkuDetails> result = new ArrayList<>();
		for (SkuDetails details : ourSkuDetails) {
			if (skus.contains(details.getSku())) result.add(details);
		}
		return result;
	}

	/**
	 * Returns whether something was bought: never here.
	 */
	public boolean launchBillingFlow(Activity activity, String sku, List<String> oldSkus, String type) {
		return false;
	}
}
