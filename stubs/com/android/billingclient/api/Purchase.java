// Stand-in for Play Billing's Purchase (no billing service here): a bought product and whether it
// renews. Only a test makes one.
package com.android.billingclient.api;

public class Purchase {
	private final String sku;
	private final boolean autoRenewing;

	public Purchase(String sku, boolean autoRenewing) {
		this.sku = sku;
		this.autoRenewing = autoRenewing;
	}

	public String getSku() {
		return sku;
	}

	public boolean isAutoRenewing() {
		return autoRenewing;
	}
}
