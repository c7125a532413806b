package yo.host.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Signal;
import rs.lib.util.ObjectUtils;

import yo.host.HostApp;

/**
 * The user's purchases as the subscription screens see them. onChange fires when the current
 * subscription (its SKU or whether it renews) changes. Whether the user was last told of being
 * subscribed or not is kept in SharedPreferences.
 */
public class SubscriptionInfo {
	private static final String MONTH_SKU = "month";
	private static final String YEAR_SKU = "year";
	private static final String NOTIFIED_SUBSCRIBED = "notified_subscribed";

	public Signal onChange = new Signal<>();
	public boolean hasPurchases;
	private List<Purchase> purchases = new ArrayList<>();
	private final SharedPreferences prefs;

	SubscriptionInfo(Context context) {
		prefs = context.getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	void setPurchases(List<Purchase> purchases) {
		String before = describe(getCurrentPurchase());
		this.purchases = purchases;
		hasPurchases = !purchases.isEmpty();
		if (!ObjectUtils.equals(before, describe(getCurrentPurchase()))) {
			onChange.dispatch(null);
		}
	}

	private static String describe(Purchase purchase) {
		return purchase == null ? null : purchase.getSku() + "," + purchase.isAutoRenewing();
	}

	/**
	 * The month or year subscription, or null.
	 */
	public Purchase getCurrentPurchase() {
		for (Purchase purchase : purchases) {
			if (MONTH_SKU.equals(purchase.getSku()) || YEAR_SKU.equals(purchase.getSku())) return purchase;
		}
		return null;
	}

	public String getMonthSku() {
		return MONTH_SKU;
	}

	public String getYearSku() {
		return YEAR_SKU;
	}

	public boolean isSale() {
		return HostApp.getInstance().getSettings().getSalePercent() > 0;
	}

	/**
	 * True when being subscribed or not differs from what the user was last told.
	 */
	public boolean needsNotification() {
		return (getCurrentPurchase() != null) != prefs.getBoolean(NOTIFIED_SUBSCRIBED, false);
	}

	public void markNotified() {
		prefs.edit().putBoolean(NOTIFIED_SUBSCRIBED, getCurrentPurchase() != null).apply();
	}
}
