/*
 * A fragment that builds the app's controllers in onCreate, starts the consent and subscription
 * checks, and routes launch and new intents to the alarm or notification handler. Its menu opens
 * the units, subscription and unlimited screens, and components attach as children of the inflated
 * layout. onDestroy marks it disposed, then releases the notification handler, subscription
 * helper, consent task and ads controller in that order.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;
import yo.activity.guide.GuideController;
import yo.activity.subscription.DummySubscriptionActivity;
import yo.app.AppComponent;
import yo.app.free.R;
import yo.host.ui.NoAdsDialogs;
import yo.host.ui.options.SubscriptionSettingsActivity;
import yo.host.ui.options.UnitsSettingsActivity;

/**
 * The main screen's fragment. Its content view is the main view, which holds the ads.
 */
public class HostActivity extends RootFragment {
	private long startTime;
	private boolean disposed;
	private AdsHostController app;
	private GdprConsentTask consentTask;
	private SubscriptionHelper subscriptionHelper;
	private AlarmController alarmController;
	private GuideController guideController;
	private NotificationHandler notificationHandler;
	/**
	 * Dialogs open over the main screen (SubscriptionHelper's).
	 */
	int openDialogCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wall-clock milliseconds for getStartTime(), so the value shifts if the system clock is
		// changed.
		startTime = System.currentTimeMillis();
		setHasOptionsMenu(true);
		// Built before startConsent, which reads the consent manager from it.
		app = new AdsHostController(this);
		startConsent();
		subscriptionHelper = new SubscriptionHelper(this);
		subscriptionHelper.start();
		alarmController = new AlarmController(this);
		guideController = new GuideController(this);
		notificationHandler = new NotificationHandler(this);
		// Handles the intent that launched the activity; later ones arrive through
		// handleNewIntent.
		handleIntent(getActivity().getIntent());
	}

	/**
	 * Restores the stored consent, asks the consent SDK for the current status and shows the
	 * consent form while consent is pending.
	 */
	private void startConsent() {
		final GdprConsentManager consentManager = app.getConsentManager();
		consentManager.init();
		consentTask = new GdprConsentTask(getActivity());
		// dispose() in onDestroy sets this callback to null, so a task finishing after that
		// reports nowhere.
		consentTask.onFinishCallback = new SkuDetailsRequest.RequestCallback() {
			@Override
			public void onFinish(RequestEvent event) {
				// The manager is told of every outcome, failure included; the form is loaded only
				// on success with consent still pending.
				consentManager.onConsentTaskDone(consentTask);
				if (consentTask.isSuccess() && consentManager.isConsentPending()) {
					consentManager.loadConsentForm();
				}
			}
		};
		consentTask.start();
	}

	/**
	 * An alarm intent carries the alarm instance id "_id"; a notification carries its extras.
	 */
	private void handleIntent(Intent intent) {
		// An alarm intent takes precedence: with "_id" present the notification extras are not
		// looked at, and the wake lock is acquired before the alarm is handled.
		if (intent.hasExtra("_id")) {
			getMainActivity().acquireWakeLock();
			alarmController.handleIntent(intent);
			return;
		}
		// Any one of these extras marks a notification intent; an intent with none is ignored.
		for (String key : new String[]{"id", "title", "message", "landscape", "versionCode"}) {
			if (intent.hasExtra(key)) {
				notificationHandler.handleIntent(intent);
				return;
			}
		}
	}

	public AdsHostController getApp() {
		return app;
	}

	public GuideController getGuideController() {
		return guideController;
	}

	/**
	 * Must be called after onCreateView has set contentView.
	 */
	public void attachComponent(AppComponent component) {
		((ViewGroup) contentView).addView(component.getView());
	}

	public void detachComponent(AppComponent component) {
		((ViewGroup) contentView).removeView(component.getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.host_activity, container, false);
		ready = true;
		return contentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true consumes the item; unknown ids go to the base class.
		int id = item.getItemId();
		if (id == R.id.units) {
			startActivity(new Intent(getActivity(), UnitsSettingsActivity.class));
		} else if (id == R.id.remove_ads) {
			showSubscription(0);
		} else if (id == R.id.subscription) {
			startActivity(new Intent(getActivity(), SubscriptionSettingsActivity.class));
		} else if (id == R.id.unlimited) {
			startActivity(new Intent(getActivity(), DummySubscriptionActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		alarmController.onPause();
	}

	@Override
	public void onDestroy() {
		// Set first, so code checking isDisposed() during the releases below already sees the
		// fragment as gone.
		disposed = true;
		notificationHandler.release();
		subscriptionHelper.stop();
		// Disposing clears the task's callback and signal listeners, so a consent result arriving
		// later is dropped.
		consentTask.dispose();
		app.dispose();
		super.onDestroy();
	}

	/**
	 * Opens the subscription screen at page index of its features.
	 */
	public void showSubscription(int index) {
		startActivity(NoAdsDialogs.createIntent(getActivity(), index));
	}

	public void onDialogOpen() {
		openDialogCount++;
	}

	public void onDialogClose() {
		openDialogCount--;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void handleNewIntent(Intent intent) {
		handleIntent(intent);
	}

	@Override
	public void onWindowFocus(boolean hasFocus) {
	}

	@Override
	public void onPostResume() {
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}
}
