package yo.activity.subscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.*;
import android.widget.*;

import com.android.billingclient.api.Purchase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.app.free.R;
import yo.host.model.options.Preferences;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest extends BillingTestBase {
	/**
	 * Appended by give inside the year SkuDetails JSON, so only the year gets an introductory
	 * price of $4.99.
	 */
	static final String INTRO = ",introductoryPrice:'$4.99',introductoryPriceAmountMicros:'4990000'";

	@Test
	public void removeAdsShowsPagesAndPricesAndBuys() throws Exception {
		give(null, "");
		SubscriptionActivity a = start(SubscriptionActivity.class, fromMain(R.id.remove_ads, -1));
		assertEquals("Remove ads;Get rid of these pesky ads;", text(a, R.id.pager));
		// The 58% comes from the two given prices: twelve months at $1.99 cost $23.88, and $9.99 /
		// $23.88 ≈ 0.42, which saves 58%.
		assertEquals("1 Month;$1.99;Popular;Save 58%;1 Year;$9.99;Lifetime;$14.99;One time payment;", text(a, R.id.buttons_caption));
		a.findViewById(R.id.month_button).performClick();
		assertEquals("sku=month, oldSkus=null, type=subs", flow());
		a.findViewById(R.id.forever_button).performClick();
		// The lifetime button buys the full_version product as an in-app purchase, not a
		// subscription, and unlike the dummy screen's buy this leaves the activity open.
		assertEquals("sku=full_version, oldSkus=null, type=inapp", flow());
		assertFalse(a.isFinishing());

		// With page 2, fromMain calls showSubscription(2) and ignores the menu id.
		a = start(SubscriptionActivity.class, fromMain(0, 2));
		View pager = a.findViewById(R.id.pager);
		ViewGroup dots = a.findViewById(R.id.dots);
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(2).isSelected());
		String pages = "";
		// Every 5 seconds of idling moves the pager one page. Three steps from dot 2 are expected
		// to end on dot 1, that is (2 + 3) mod 4.
		for (int i = 0; i < 3; i++) {
			shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(5));
			pages += text(pager).split(";")[0] + "|";
		}
		assertEquals("Radar / Map|Forecast in notification area|All landscapes available|", pages);
		assertTrue(dots.getChildAt(1).isSelected());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// ACTION_DOWN is 0, so the press lands at x = 100 and the move and release at x = 10.
			// This leftward drag is expected to step the selection from dot 1 to dot 2.
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 100 : 10, 10, 0));
		}
		assertTrue(dots.getChildAt(2).isSelected());
		// 15 seconds would be three auto-scroll steps, so dot 2 still being selected shows the
		// drag stopped the timer.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue("a drag stops the auto-scroll", dots.getChildAt(2).isSelected());
	}

	@Test
	public void yearPriceFormsAndRestore() throws Exception {
		// This option shows the year as a monthly price: $9.99 / 12 = $0.8325, displayed as $0.83.
		prefs("host_settings").putBoolean("show_month_price_for_yearly_subscription", true).commit();
		give(null, "");
		SubscriptionActivity a = start(SubscriptionActivity.class, new Intent());
		assertEquals("1 Year;$0.83 / Month;Save 58%;", text(a, R.id.year_button) + text(a, R.id.year_below_text));
		// The option is cleared so that the introductory-price case below sees the default year
		// layout.
		prefs("host_settings").clear().commit();
		give(null, INTRO);
		a = start(SubscriptionActivity.class, new Intent());
		assertEquals("1 Year;$4.99;", text(a, R.id.year_button));
		Spanned below = (Spanned) ((TextView) a.findViewById(R.id.year_below_text)).getText();
		assertEquals("Regular price $9.99", below.toString());
		Object span = below.getSpans(0, 99, android.text.style.StrikethroughSpan.class)[0];
		// "Regular price " is 14 characters long, so the strikethrough covers exactly "$9.99" at
		// 14 to 19.
		assertEquals("14-19", below.getSpanStart(span) + "-" + below.getSpanEnd(span));

		own(new Purchase("full_version", false));
		a.findViewById(R.id.restore_purchases).performClick();
		assertEquals("", text(a, R.id.restore_purchases));
		assertFalse(a.isFinishing());
	}

	@Test
	public void saleModeShowsTheYearAndDoublesTheReminder() throws Exception {
		// The 30 comes back in the caption as "Sale! 30% off".
		prefs("host_settings").putInt("sale_percent", 30).commit();
		give(null, INTRO);
		Intent sale = new Intent().putExtra("saleMode", true).putExtra("reminder", true);
		ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class, sale).setup();
		SubscriptionActivity a = controller.get();
		assertEquals("Sale! 30% off;Regular price $9.99;1 Year;$4.99;", text(a, R.id.buttons_caption));
		View year = a.findViewById(R.id.year_button);
		// In sale mode the year button is expected to be 1.5 times a 56 dp height, converted to
		// pixels with the screen density and truncated to int.
		assertEquals((int) (a.getResources().getDisplayMetrics().density * 56 * 1.5), year.getLayoutParams().height);
		assertEquals(a.getColor(R.color.subscription_sale_color), ((TextView) a.findViewById(R.id.year_above_text)).getCurrentTextColor());
		assertEquals("(x)", text(a, R.id.show_again));
		// The reminder is expected to be saved when the screen closes. Its time must fall one day
		// after a moment between "now" and the end of destroy, and the sale interval must read two
		// days.
		long now = System.currentTimeMillis(), day = 86400000;
		controller.pause().stop().destroy();
		assertEquals(2 * day, Preferences.getReminderInterval(Preferences.SALE_REMINDER));
		long time = a.getSharedPreferences("options", 0).getLong("reminder_time.sale", 0);
		assertTrue(time >= now + day && time <= System.currentTimeMillis() + day);

		// Unchecking "show again" on a second sale screen still leaves the two-day interval.
		controller = Robolectric.buildActivity(SubscriptionActivity.class, sale).setup();
		((CompoundButton) controller.get().findViewById(R.id.show_again)).setChecked(false);
		controller.pause().stop().destroy();
		assertEquals(2 * day, Preferences.getReminderInterval(Preferences.SALE_REMINDER));
	}

	@Test
	public void aRenewingSubscriptionRefusesItselfAndTheLifetime() throws Exception {
		give(new Purchase("month", true), "");
		SubscriptionActivity a = start(SubscriptionActivity.class, new Intent());
		View month = a.findViewById(R.id.month_button);
		assertFalse(month.isEnabled());
		assertEquals("", text(a, R.id.restore_purchases));
		// The current plan's button is disabled, and the test expects a forced click on it to
		// throw.
		assertThrows(IllegalStateException.class, month::performClick);
		a.findViewById(R.id.year_button).performClick();
		// Moving from a renewing month to the year passes month as the old SKU, so the flow
		// replaces the subscription.
		assertEquals("sku=year, oldSkus=[month], type=subs", flow());

		a.findViewById(R.id.forever_button).performClick();
		// -3 is DialogInterface.BUTTON_NEUTRAL. It leads to the Play subscriptions page for month,
		// and the unchanged flow() shows that no new billing flow was launched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-3).performClick();
		idle();
		assertTrue(started().getDataString().endsWith("subscriptions?sku=month&package=yo.app.free"));
		assertEquals("sku=year, oldSkus=[month], type=subs", flow());
		assertFalse(a.isFinishing());

		// give re-queries the purchases, and a month that no longer renews is expected to close
		// the screen.
		give(new Purchase("month", false), "");
		assertTrue("a change closes", a.isFinishing());
	}
}
