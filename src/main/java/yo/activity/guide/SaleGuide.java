package yo.activity.guide;

import android.content.Intent;

import yo.activity.HostActivity;
import yo.activity.subscription.SubscriptionActivity;

/**
 * Opens the subscription screen in sale mode; from a notification it offers a later reminder.
 */
public class SaleGuide extends Guide {
	public SaleGuide(GuideController controller) {
		super(controller);
	}

	@Override
	public void start() {
		HostActivity host = controller.getHost();
		Intent intent = new Intent(host.getActivity(), SubscriptionActivity.class);
		intent.putExtra("saleMode", true);
		intent.putExtra("reminder", fromNotification);
		host.startActivity(intent);
	}
}
