/*
 * Rings alarms by launching MainActivity with an alarm instance id. It then checks the alarm
 * dialog, vibration, wake lock, the broadcast after snooze or dismiss, and which alarm program is
 * logged. ring registers an AlarmInstance unless ringtone is null, routes the intent through
 * MainActivityTest.launch, and builds the activity. idle drains the app's own thread looper, then
 * the main looper. Consent is set to PERSONALIZED before each test, so no consent form is pending.
 * The alarm dialog is then the latest alert.
 */
package yo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.deskclock.provider.AlarmInstance;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import yo.host.ui.alarm.RingtonePickerActivity;

/** yo.activity is instrumented so that its clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "yo.activity")
public class AlarmControllerTest {
	private static final Uri KLAXON = Settings.System.DEFAULT_ALARM_ALERT_URI;
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
	}

	@After
	public void tearDown() {
		// Every test builds main through ring, so it is never null here.
		main.pause().stop().destroy();
	}

	/** Starts the app from the launcher with the alarm instance id. */
	private MainActivity ring(long id, Uri ringtone, boolean vibrate) {
		if (ringtone != null) AlarmInstance.add(new AlarmInstance(id, ringtone, vibrate));
		Intent intent = MainActivityTest.launch(new Intent().putExtra("_id", id));
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return main.get();
	}

	private void idle() {
		// The app's own thread is reached through the HostActivity fragment. Its looper is drained
		// before the main one.
		shadowOf(((HostActivity) main.get().getFragment()).getApp().thread.getLooper()).idle();
		shadowOf(getMainLooper()).idle();
	}

	private void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		// A second pass runs work that the first pass posted from one looper to the other.
		idle();
	}

	private Intent lastBroadcast() {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Returns null when nothing has been broadcast, which intentsWithoutAnInstanceRingNothing
		// relies on.
		return intents.isEmpty() ? null : intents.get(intents.size() - 1);
	}

	private boolean vibrating() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void alarmRingsThenSnoozes() {
		MainActivity activity = ring(5, RingtonePickerActivity.APP_RINGTONE, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alarm", shadowOf(dialog).getTitle().toString());
		assertTrue(vibrating());
		assertTrue(activity.hasWakeLock());

		press(DialogInterface.BUTTON_NEGATIVE);
		Intent snooze = lastBroadcast();
		assertEquals(4, snooze.getIntExtra("intent.extra.alarm.state", -1));
		assertEquals(5, snooze.getLongExtra("_id", -1));
		assertFalse(vibrating());
		assertFalse(activity.hasWakeLock());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dismissReleasesTheWakeLockOnceTheScreenTimeoutHasPassed() {
		MainActivity activity = ring(6, KLAXON, true);
		assertTrue(vibrating());
		// Ten seconds pass before the dismiss. The lock is still held 59 s after the dismiss and
		// is gone by 61 s, so it is released about a minute after the dismiss.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, lastBroadcast().getIntExtra("intent.extra.alarm.state", -1));
		assertFalse(vibrating());
		assertFalse(activity.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue("one minute without the setting", activity.hasWakeLock());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(activity.hasWakeLock());
	}

	@Test
	public void appRingtoneUsesTheAppProgramAndACallLeavesHapticsOnly() {
		// With a call in progress, the app ringtone plays no sound but still vibrates, even though
		// the instance asks for no vibration.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		ring(7, RingtonePickerActivity.APP_RINGTONE, false);
		assertTrue("haptics only", vibrating());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logged("myAlarmProgram=yo.alarm.AppAlarmProgram"));
		// The first activity is destroyed here, so the second ring builds a new one. tearDown then
		// destroys that second one.
		main.pause().stop().destroy();

		// The log is cleared so the second check cannot match the line from the first ring.
		ShadowLog.clear();
		ring(8, KLAXON, false);
		assertFalse("the klaxon vibrates only when the alarm says so", vibrating());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logged("myAlarmProgram=null"));
	}

	@Test
	public void intentsWithoutAnInstanceRingNothing() {
		// A null ringtone registers no instance, so id 9 is unknown and nothing rings.
		ring(9, null, false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A new intent with only a string "id" and no "_id" also rings nothing and broadcasts
		// nothing.
		main.newIntent(new Intent().putExtra("id", "x"));
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(lastBroadcast());
	}

	private static boolean logged(String text) {
		// Only messages under the "rs" tag are searched, and a substring match is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("rs")) if (item.msg.contains(text)) return true;
		return false;
	}
}
