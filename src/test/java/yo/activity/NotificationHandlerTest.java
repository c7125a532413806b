/*
 * Delivers notifications to a running MainActivity. open routes the extras through the launcher
 * proxy and hands the resulting intent to newIntent. The tests check which dialog or activity each
 * notification id leads to. A versionCode of "2" brings up an update dialog that opens the store
 * page, while "1" lets the landscape dialog show. Known guide ids show their guide text, and
 * "sale" without a landscape opens the subscription screen in sale mode. An unknown id shows and
 * starts nothing. Consent is set to PERSONALIZED before the activity starts, so no consent form is
 * the latest dialog.
 */
package yo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import yo.activity.subscription.SubscriptionActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	/** A notification as the launcher hands it on to the running main screen. */
	private void open(String... extras) {
		Intent intent = new Intent();
		// Extras are read as key, value pairs, so an odd count makes extras[i + 1] run past the
		// end.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		main.newIntent(MainActivityTest.launch(intent));
		shadowOf(getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent started() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void outdatedVersionShowsOnlyTheUpdateDialog() {
		open("id", "sale", "title", "New", "message", "m", "landscape", "l", "versionCode", "2");
		assertEquals("New", shadowOf(dialog()).getTitle().toString());
		// Receiving the notification is logged under tag "rs" with its id.
		assertTrue(ShadowLog.getLogsForTag("rs").stream().anyMatch(item -> item.msg.equals("analytics: notifications, id=sale")));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The store intent is read from the application's queue, while started() reads the
		// activity's queue, which is expected to stay empty.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=yo.app.free", store.getDataString());
		assertNull("nothing else", started());
	}

	@Test
	public void landscapeShowsTitleAndMessage() {
		open("id", "sale", "title", "Autumn", "message", "New landscape", "landscape", "l", "versionCode", "1");
		assertEquals("Autumn", shadowOf(dialog()).getTitle().toString());
		assertEquals("New landscape", shadowOf(dialog()).getMessage().toString());
		assertNull(started());
	}

	@Test
	public void guideIdsStartTheirGuides() {
		// A versionCode that is not numeric still shows the guide. Each later open shows a newer
		// dialog, which dialog() returns.
		open("id", "photoLandscape", "versionCode", "x");
		assertEquals("Make a landscape of your own photo.", shadowOf(dialog()).getMessage().toString());
		open("id", "easterEggHunt");
		assertEquals("Find the eggs hidden in the landscapes.", shadowOf(dialog()).getMessage().toString());
		// Without a landscape extra, "sale" opens the subscription screen with saleMode and
		// reminder set, instead of showing a dialog.
		open("id", "sale");
		Intent sale = started();
		assertEquals(SubscriptionActivity.class.getName(), sale.getComponent().getClassName());
		assertTrue(sale.getBooleanExtra("saleMode", false));
		assertTrue(sale.getBooleanExtra("reminder", false));
	}

	@Test
	public void unknownIdDoesNothingMore() {
		open("id", "other", "title", "t");
		// An unknown id shows no dialog, even with a title given.
		assertNull(dialog());
		assertNull(started());
	}
}
