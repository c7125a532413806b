/*
 * Pushes purchase states into a running MainActivity through BillingTestBase's give, idle and
 * started. It checks that each subscription dialog shows once: an activation message for a
 * purchase, and an end notice when the purchase goes away. Closing a dialog brings the host's
 * openDialogCount back to 0. After a restart, the latest dialog is still the same object, so
 * neither message is shown again.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.activity.subscription.BillingTestBase;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionHelperTest extends BillingTestBase {
	@Test
	public void subscriptionDialogsShowOnceEach() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		HostActivity host = (HostActivity) main.get().getFragment();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		give(new Purchase("year", true), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Subscription activated.\n"));
		assertEquals(1, host.openDialogCount);
		// -1 is DialogInterface.BUTTON_POSITIVE.
		dialog.getButton(-1).performClick();
		idle();
		assertEquals(0, host.openDialogCount);
		main = restart(main);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

		give(null, "");
		// The host is read again because restart built a new activity.
		host = (HostActivity) main.get().getFragment();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your subscription is over. "));
		assertEquals(1, host.openDialogCount);
		dialog.getButton(-1).performClick();
		idle();
		assertEquals(0, host.openDialogCount);
		// Pressing the end notice opens the subscription screen at page index 0.
		assertEquals(0, started().getIntExtra("pageIndex", -1));
		// The restarted activity is destroyed at once, since this test has no tearDown.
		restart(main).pause().stop().destroy();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	static ActivityController<MainActivity> restart(ActivityController<MainActivity> main) {
		// The old activity is fully destroyed first, because MainActivity finishes a second
		// instance while the first still lives.
		main.pause().stop().destroy();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
