/*
 * Robolectric tests for RewardedVideoWithFallbackController over the app's rewarded-video owner
 * and a new InterstitialOwner. The static MobileAds.fill and latencyMillis fields decide whether
 * and when ad loads succeed. The main-looper clock drives the wait dialog's countdown, the timeout
 * and the fallback to an interstitial. Each finish event's success flag is collected in order in
 * finishes.
 */
package yo.app.view.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.activity.AdsHostController;
import yo.activity.HostActivity;
import yo.activity.MainActivity;
import yo.app.free.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private ActivityController<MainActivity> main;
	private RewardedVideoOwner owner;
	private InterstitialOwner interstitial;
	private RewardedVideoWithFallbackController controller;
	private final List<Boolean> finishes = new ArrayList<>();

	@Before
	public void setUp() {
		// Set before the main screen is built, so consent handling treats the user as outside the
		// EEA.
		ConsentInformation.outsideEea = true;
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AdsHostController app = ((HostActivity) main.get().getFragment()).getApp();
		owner = app.getRewardedVideoOwner();
		interstitial = new InterstitialOwner(app);
		controller = new RewardedVideoWithFallbackController(main.get(), owner, interstitial);
		controller.onFinish.add(e -> finishes.add(((RewardedVideoWithFallbackController.FinishEvent) e).success));
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		// These fields are static, so they are reset to keep one test's ad fill and latency from
		// leaking into the next.
		MobileAds.fill = false;
		MobileAds.latencyMillis = 0;
		ConsentInformation.outsideEea = false;
	}

	private void idleFor(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void loadedVideoIsShownAndFinishesRewarded() {
		MobileAds.fill = true;
		owner.load();
		// load is expected to throw both while a load is pending and after it has succeeded.
		assertThrows("while loading", IllegalStateException.class, owner::load);
		// Zero seconds runs the posted tasks without moving the clock, which is enough when
		// latency is 0.
		idleFor(0);
		assertThrows("when loaded", IllegalStateException.class, owner::load);
		controller.show();
		idleFor(0);
		assertEquals(List.of(true), finishes);
		assertTrue(owner.isRewarded());
		assertTrue("a close loads the next", owner.isLoaded());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void waitCountsDownUntilTheVideoLoads() {
		MobileAds.fill = true;
		MobileAds.latencyMillis = 2500;
		controller.show();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = wait.findViewById(R.id.progress_text);
		// The countdown starts at 5 and drops one per second, reaching 3 after 2 seconds. The
		// video arrives at 2.5 seconds, so by 3 seconds the dialog is gone and the finish is a
		// success.
		assertEquals("5 ...", text.getText().toString());
		idleFor(2);
		assertEquals("3 ...", text.getText().toString());
		idleFor(1);
		assertFalse(wait.isShowing());
		assertEquals(List.of(true), finishes);
	}

	@Test
	public void timeoutShowsInterstitialOrNothingAndCancelFinishesFalse() {
		controller.show();
		idleFor(4);
		// With no fill, the video load has failed with error code 2 by 4 seconds, but the wait
		// still runs until 5 seconds. It then finishes true even though nothing was shown.
		assertEquals(2, owner.getLastLoadError());
		assertTrue(finishes.isEmpty());
		idleFor(1);
		assertEquals(List.of(true), finishes);

		MobileAds.fill = true;
		interstitial.load();
		idleFor(0);
		// The interstitial is loaded first and the video would need 60 seconds. The 5-second
		// timeout therefore shows the interstitial, which isLoaded false confirms.
		MobileAds.latencyMillis = 60000;
		controller.show();
		idleFor(5);
		assertFalse("shown", interstitial.isLoaded());
		assertEquals(List.of(true, true), finishes);

		controller.show();
		// Cancelling the wait dialog is the only path here expected to finish with false.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idleFor(0);
		assertEquals(List.of(true, true, false), finishes);
	}

	@Test
	public void aVideoStillLoadingGetsTheInterstitialFallback() {
		// The video load starts while fill is still off and is expected to fail within the wait.
		// The interstitial, loaded after fill is switched on, is shown and closed once as the
		// fallback.
		MobileAds.latencyMillis = 2000;
		owner.load();
		MobileAds.fill = true;
		List<Object> shown = new ArrayList<>();
		interstitial.onClosed.add(shown::add);
		controller.show();
		idleFor(5);
		assertEquals("the video failed, the interstitial was shown", 1, shown.size());
		assertEquals(List.of(true), finishes);
	}

	@Test
	public void disposeClosesTheWaitDialog() {
		controller.show();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		controller.dispose();
		assertFalse(wait.isShowing());
	}

	@Test
	public void appMetricaRefusesThePlaceholderKey() {
		// The initializer is expected to reject the key configured for these tests with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new YandexMetricaInitializer().init(RuntimeEnvironment.getApplication()));
	}
}
