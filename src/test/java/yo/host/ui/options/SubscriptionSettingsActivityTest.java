package yo.host.ui.options;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import yo.activity.subscription.BillingTestBase;
import yo.app.free.R;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionSettingsActivityTest extends BillingTestBase {
	/**
	 * Each plan row reads as its radio state, the title with price, then either "Current plan" or
	 * the saving computed from the month and year prices.
	 */
	static final String PLANS = "( )1 Month ($1.99);Current plan;(x)1 Year ($9.99);Save 58%;";

	@Test
	public void subscriptionEntryListsPlansAndChangesToTheYear() throws Exception {
		give(null, "");
		SubscriptionSettingsActivity a = start(SubscriptionSettingsActivity.class, fromMain(R.id.subscription, -1));
		// Runs the posted work so that the list rows exist before they are read.
		idle();
		ListView list = a.findViewById(R.id.plan_list);
		assertEquals(PLANS, text(list));
		assertEquals("", text(a, R.id.cancel_subscription_button));
		View change = a.findViewById(R.id.update_subscription_button);
		// Choosing the month row turns the change button off, and choosing the year turns it on.
		list.getChildAt(0).performClick();
		idle();
		assertFalse(change.isEnabled());
		list.getChildAt(1).performClick();
		assertTrue(change.isEnabled());
		change.performClick();
		assertEquals("sku=year, oldSkus=[month], type=subs", flow());
		// Both buttons are hidden here, and the test expects a forced click on either to throw.
		assertThrows(IllegalStateException.class, a.findViewById(R.id.cancel_subscription_button)::performClick);
		assertThrows(IllegalStateException.class, a.findViewById(R.id.restore_subscription_button)::performClick);

		ViewGroup bar = a.findViewById(R.id.toolbar);
		// Every ImageButton in the toolbar is clicked, which is expected to finish the screen.
		for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void planRowsFollowTheSubscription() throws Exception {
		give(new Purchase("month", true), "");
		ActivityController<SubscriptionSettingsActivity> controller = Robolectric.buildActivity(SubscriptionSettingsActivity.class, new Intent()).setup();
		SubscriptionSettingsActivity a = controller.get();
		idle();
		assertEquals("", text(a, R.id.subscription_cancelled_section));
		assertEquals(PLANS, text(a, R.id.plan_list));
		a.findViewById(R.id.cancel_subscription_button).performClick();
		assertTrue(started().getDataString().endsWith("subscriptions?sku=month&package=yo.app.free"));

		own(new Purchase("year", true));
		// own did not re-query, so pause and resume are what make the screen reread the purchases.
		// A renewing year then hides the plan section and shows cancel.
		controller.pause().resume();
		assertEquals("", text(a, R.id.subscription_plan_section));
		assertEquals("Cancel subscription;", text(a, R.id.cancel_subscription_button));

		// A year that no longer renews switches to the cancelled section and hides cancel.
		give(new Purchase("year", false), "");
		assertEquals("Your subscription was cancelled;Update subscription;", text(a, R.id.subscription_cancelled_section));
		assertEquals("", text(a, R.id.cancel_subscription_button));
	}
}
