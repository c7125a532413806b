package yo.activity.subscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.app.free.R;

@RunWith(RobolectricTestRunner.class)
public class DummySubscriptionActivityTest extends BillingTestBase {
	/** + or - for enabled month, year, lifetime and cancel. */
	static String buttons(Activity a) {
		// Builds one sign per button, in the order month, year, lifetime, cancel; for example
		// "++--" means only month and year can be bought.
		String state = "";
		for (int id : new int[] {R.id.buy_month, R.id.buy_year, R.id.buy_lifetime, R.id.cancel_subscription}) {
			state += a.findViewById(id).isEnabled() ? "+" : "-";
		}
		return state;
	}

	@Test
	public void unlimitedShowsPricesAndBuysTheYear() throws Exception {
		give(null, "");
		// Page -1 makes fromMain click the Unlimited menu entry, and the intent it returns starts
		// the screen.
		Activity a = start(DummySubscriptionActivity.class, fromMain(R.id.unlimited, -1));
		assertEquals("1 Month ($1.99 / Month);1 Year ($9.99 / Year);", text(a, R.id.buy_month) + text(a, R.id.buy_year));
		assertEquals("++--", buttons(a));
		a.findViewById(R.id.buy_year).performClick();
		assertEquals("sku=year, oldSkus=null, type=subs", flow());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void aRenewingYearEnablesCancelAndRestoreHides() throws Exception {
		give(new Purchase("year", true), "");
		Activity a = start(DummySubscriptionActivity.class, new Intent());
		// A renewing year leaves month and cancel enabled and turns off year and lifetime.
		assertEquals("+--+", buttons(a));
		assertEquals("", text(a, R.id.restore_purchases));
		a.findViewById(R.id.cancel_subscription).performClick();
		assertTrue(started().getDataString().endsWith("subscriptions?sku=year&package=yo.app.free"));
		assertTrue(a.isFinishing());

		give(null, "");
		a = start(DummySubscriptionActivity.class, new Intent());
		assertEquals("Restore purchases;", text(a, R.id.restore_purchases));
		// own swaps the purchases without a re-query, so only the restore click below picks up
		// full_version and hides the button.
		own(new Purchase("full_version", false));
		a.findViewById(R.id.restore_purchases).performClick();
		assertEquals("", text(a, R.id.restore_purchases));
	}
}
