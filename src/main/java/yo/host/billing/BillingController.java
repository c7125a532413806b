package yo.host.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import rs.lib.Log;
import rs.lib.event.Signal;

/**
 * Talks to the billing client. It keeps the product details that a SKU request got and hands the
 * purchases to SubscriptionInfo; onChange fires after every purchases refresh.
 */
public class BillingController {
	public Signal onChange = new Signal<>();
	private final BillingClient client = new BillingClient();
	private final SubscriptionInfo subscriptionInfo;
	private List<SkuDetails> skuDetailsList = new ArrayList<>();

	BillingController(SubscriptionInfo subscriptionInfo) {
		this.subscriptionInfo = subscriptionInfo;
	}

	public void refreshPurchases() {
		subscriptionInfo.setPurchases(client.queryPurchases());
		onChange.dispatch(null);
	}

	/**
	 * oldSkus names the subscription that the new one replaces, or is null.
	 */
	public void launchBillingFlow(Activity activity, String sku, ArrayList<String> oldSkus, String type) {
		Log.info("launchBillingFlow: sku=" + sku + ", oldSkus=" + oldSkus + ", type=" + type);
		client.launchBillingFlow(activity, sku, oldSkus, type);
	}

	public List<SkuDetails> getSkuDetailsList() {
		return skuDetailsList;
	}

	void loadSkuDetails(List<String> skus) {
		skuDetailsList = client.querySkuDetails(skus);
	}
}
