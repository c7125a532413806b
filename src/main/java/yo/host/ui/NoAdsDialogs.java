/*
 * Opens the subscription screen at a feature page, or starts the store's in-app purchase flow for
 * the lifetime product.
 */
package yo.host.ui;

import android.app.Activity;
import android.content.Intent;

import yo.activity.subscription.SubscriptionActivity;
import yo.host.HostApp;

public class NoAdsDialogs {
	private static final String LIFETIME_SKU = "full_version";

	/**
	 * Opens the subscription screen at the given page of its features.
	 */
	public static Intent createIntent(Activity activity, int pageIndex) {
		return new Intent(activity, SubscriptionActivity.class).putExtra("pageIndex", pageIndex);
	}

	public static void startLifetimePurchase(Activity activity) {
		// This needs the launch task to have finished, because getBillingComponents is null before
		// then.
		HostApp.getInstance().getBillingComponents().getBillingController().launchBillingFlow(activity, LIFETIME_SKU, null, "inapp");
	}
}
