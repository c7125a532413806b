package yo.host.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import rs.lib.task.SkuDetailsRequest;
import rs.lib.util.DisplayUtils;

/**
 * The host's billing parts: the subscription info, the billing controller and the requests for
 * the subscriptions' product details.
 */
public class BillingComponents {
	private final SubscriptionInfo subscriptionInfo;
	private final BillingController billingController;
	private SkuDetailsRequest skuDetailsRequest;

	public BillingComponents(Context context) {
		subscriptionInfo = new SubscriptionInfo(context);
		billingController = new BillingController(subscriptionInfo);
	}

	public SubscriptionInfo getSubscriptionInfo() {
		return subscriptionInfo;
	}

	public BillingController getBillingController() {
		return billingController;
	}

	/**
	 * The shared request; it may be started again.
	 */
	public SkuDetailsRequest getSkuDetailsRequest() {
		if (skuDetailsRequest == null) skuDetailsRequest = createSkuDetailsRequest();
		return skuDetailsRequest;
	}

	/**
	 * A new request for the details of the month and year subscriptions, which it stores in the
	 * billing controller.
	 */
	public SkuDetailsRequest createSkuDetailsRequest() {
		SkuDetailsRequest request = new SkuDetailsRequest() {
			@Override
			protected void doStart() {
				billingController.loadSkuDetails(Arrays.asList(subscriptionInfo.getMonthSku(), subscriptionInfo.getYearSku()));
				done();
			}
		};
		request.setName("BillingComponents.skuDetailsRequest");
		return request;
	}

	/**
	 * Opens the store's page where the user manages the subscription.
	 */
	public void manageSubscription(Purchase purchase) {
		DisplayUtils.openUrl("https://play.google.com/store/account/subscriptions?sku=" + purchase.getSku() + "&package=yo.app.free");
	}
}
