// Stand-in for Play Billing's SkuDetails (no billing service here): a product's details, read
// from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final JSONObject json;

	public SkuDetails(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public String getSku() {
		return json.optString("productId");
	}

	/** The price text, e.g. "$1.99". */
	public String getPrice() {
		return json.optString("price");
	}

	/** The price in micros. */
	public long getPriceAmountMicros() {
		return json.optLong("price_amount_micros");
	}

	public String getDescription() {
		return json.optString("description");
	}

	/** The introductory price text; empty when there is none. */
	public String getIntroductoryPrice() {
		return json.optString("introductoryPrice");
	}

	/** The introductory price in micros; empty when there is none. */
	public String getIntroductoryPriceAmountMicros() {
		return json.optString("introductoryPriceAmountMicros");
	}

	public String getPriceCurrencyCode() {
		return json.optString("price_currency_code");
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
