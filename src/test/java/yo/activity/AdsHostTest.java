/*
 * Drives the HostActivity fragment of MainActivity through the parts that deal with ads. These are
 * view lookups and attaching components, the GDPR consent form and its manager, and interstitial
 * loads with the non-personalised flag, location, timeout and failure. Behaviour is steered
 * through static fields on MobileAds and ConsentInformation: fill, latencyMillis, lastRequest,
 * outsideEea and updateError. Static state outlives a test, so tearDown resets each field and
 * removes location "x" after every test. start builds the activity and drains the main looper, so
 * startup work such as showing the consent form has run before any check.
 */
package yo.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.lib.geo.EarthPosition;
import yo.app.AppComponent;
import yo.app.free.R;
import yo.host.HostApp;
import yo.host.settings.privacy.PrivacyPrefs;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

@RunWith(RobolectricTestRunner.class)
public class AdsHostTest {
	private static final String SUBSCRIPTION = "yo.activity.subscription.SubscriptionActivity";
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		// main is null when a test has already destroyed the activity itself.
		if (main != null) main.pause().stop().destroy();
		MobileAds.fill = false;
		MobileAds.latencyMillis = 0;
		ConsentInformation.outsideEea = false;
		ConsentInformation.updateError = null;
		LocationInfoCollection.geti().remove("x");
	}

	private HostActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		return (HostActivity) main.get().getFragment();
	}

	private String nextStarted(HostActivity host) {
		// Takes the intent the host's activity last started and returns its target class name.
		return shadowOf(host.getActivity()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hostGivesMainViewPartsComponentsAndSubscription() {
		HostActivity host = start();
		AdsHostController app = host.getApp();
		assertSame(host.getContentView().findViewById(R.id.ads_container), app.getAdsContainer());
		assertSame(host.getContentView().findViewById(R.id.ads_remove_text), app.getRemoveAdsText());
		AppComponent component = new AppComponent(new View(host.getActivity()));
		app.attachComponent(component);
		assertSame(host.getContentView(), component.getView().getParent());
		app.detachComponent(component);
		assertNull(component.getView().getParent());
		// The same owner object is expected back on every call.
		assertSame(app.getRewardedVideoOwner(), app.getRewardedVideoOwner());
		app.showSubscription(1);
		assertEquals(SUBSCRIPTION, nextStarted(host));
		main.pause().stop().destroy();
		main = null;
		// Once the activity is destroyed, the app no longer holds its fragment.
		assertNull(app.getFragment());
	}

	@Test
	public void pendingConsentShowsFormAndAdFreeOpensSubscription() {
		HostActivity host = start();
		// When consent is pending at startup, the stored status is "UNKNOWN" and the consent form
		// is open.
		assertEquals("UNKNOWN", PrivacyPrefs.getConsentStatus());
		List<Object> signals = new ArrayList<>();
		host.getApp().getConsentManager().consentSignal.add(signals::add);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// The form lists three choices. Item 2 opens the subscription screen and closes the form,
		// and the consent signal fires once with the status unchanged.
		assertEquals(3, form.getListView().getCount());
		shadowOf(form).clickOnItem(2);
		assertEquals(SUBSCRIPTION, nextStarted(host));
		assertEquals("closed with the status held", 1, signals.size());
	}

	@Test
	public void outsideEeaStoresNothingAndFailedUpdateLeavesManager() {
		// Set before start, so startup sees a user outside the EEA: no status is stored and no
		// form is shown.
		ConsentInformation.outsideEea = true;
		HostActivity host = start();
		assertNull(PrivacyPrefs.getConsentStatus());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GdprConsentManager manager = host.getApp().getConsentManager();
		List<Object> signals = new ArrayList<>();
		manager.consentSignal.add(signals::add);
		// A fresh task with an update error fails with that message. Handing it to the manager
		// fires no signal and stores no status.
		ConsentInformation.outsideEea = false;
		ConsentInformation.updateError = "offline";
		GdprConsentTask task = new GdprConsentTask(host.getActivity());
		task.start();
		shadowOf(getMainLooper()).idle();
		manager.onConsentTaskDone(task);
		assertEquals("offline", task.getError().getMessage());
		assertTrue(signals.isEmpty());
		assertNull(PrivacyPrefs.getConsentStatus());
	}

	@Test
	public void interstitialAsksNpaAndLocationThenShows() {
		HostActivity host = start();
		// Item 1 of the startup form leads to requests flagged with npa "1", as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		HostApp.getInstance().getModel().getLocationManager().selectLocation("x");
		// Location "x" is selected and given position 60.5, 25, which the ad request is expected
		// to carry as latitude and longitude.
		LocationInfoCollection.geti().put("x", new LocationInfo(new EarthPosition(60.5, 25)));
		MobileAds.fill = true;
		InterstitialLoadTask task = new InterstitialLoadTask(host.getApp());
		task.start();
		// Six seconds of looper time lets the load and any delays within it finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(task.isSuccess());
		AdRequest request = MobileAds.lastRequest;
		assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
		assertEquals(60.5, request.getLocation().getLatitude(), 0);
		assertEquals(25, request.getLocation().getLongitude(), 0);
		List<Object> closed = new ArrayList<>();
		task.showAd(() -> closed.add(1));
		shadowOf(getMainLooper()).idle();
		assertEquals(1, closed.size());
		// An interstitial can be shown only once, so a second showAd throws.
		assertThrows(IllegalStateException.class, () -> task.showAd(() -> {}));

		// With PERSONALIZED consent the request carries no AdMob extras bundle. It is checked
		// before any idling, so the request is built during start. The final idle drains that
		// second load.
		ConsentInformation.getInstance(host.getActivity()).setConsentStatus(ConsentStatus.PERSONALIZED);
		new InterstitialLoadTask(host.getApp()).start();
		assertNull(MobileAds.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void interstitialEndsOnceOnTimeoutOrFailedLoad() {
		HostActivity host = start();
		// The load answers after 3000 ms but the task times out at 1000 ms. Idling four seconds
		// lets the late answer arrive too, and the finish signal still fires only once.
		MobileAds.latencyMillis = 3000;
		InterstitialLoadTask late = new InterstitialLoadTask(host.getApp());
		late.timeoutMillis = 1000;
		List<Object> ends = new ArrayList<>();
		late.onFinishSignal.add(ends::add);
		late.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("timeout", late.getError().getId());
		assertEquals(1, ends.size());

		MobileAds.latencyMillis = 0;
		// fill was never set in this test, so the load fails with id "error", and a failed task
		// refuses showAd.
		InterstitialLoadTask failed = new InterstitialLoadTask(host.getApp());
		failed.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("error", failed.getError().getId());
		assertThrows(IllegalStateException.class, () -> failed.showAd(() -> {}));
	}
}
