/*
 * Runs one ad display that prefers a rewarded video over an interstitial and reports the result
 * through onFinish. show() subscribes to both owners and lets the nested UI controller call
 * showAd(). If the video is loaded it is shown at once. Otherwise loads are requested, a progress
 * dialog appears and a one-second timer counts up to LOAD_WAIT_TIME. The wait ends at timeout, or
 * sooner when the video loads or fails while an interstitial is ready, and then the best loaded ad
 * is shown, or the run finishes with success and no ad. Private signals carry the wait's start,
 * ticks and end to the UI controller, which owns the dialog.
 */
package yo.app.view.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import rs.lib.Log;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.locale.Strings;
import rs.lib.util.Assert;
import rs.lib.util.Timer;

import yo.app.free.R;

/**
 * Shows a rewarded video if it is loaded. If not, waits up to 5 seconds for it and falls back to a non rewarded interstitial.
 */
public class RewardedVideoWithFallbackController {
	public static final String LOG_TAG = "RewardedAdsController";
	/**
	 * 5000 ms in all; with the 1000 ms tick the dialog counts down five, four, three, two, one.
	 */
	public static final long LOAD_WAIT_TIME = TimeUnit.SECONDS.toMillis(5);
	public static final long LOAD_WAIT_TICK_INTERVAL = TimeUnit.SECONDS.toMillis(1);
	public Signal onFinish = new Signal();
	private Signal onAdLoadWaitStarted = new Signal();
	private Signal onAdLoadFinished = new Signal();
	private Signal onAdLoadWaitTick = new Signal();
	private Signal onAdLoadWaitFinished = new Signal();

	private boolean myIsShowing;
	/**
	 * Milliseconds waited so far, advanced by one tick interval per tick and reset whenever a
	 * timer starts or stops.
	 */
	private int myWaitedTime;
	private Timer myWaitTimer;
	private final RewardedAdUiController myUiController;
	/**
	 * Test switches: with myIsTestingTimer or myIsTestingVideoAdLoadFailed set, no loads are
	 * requested and showAd() ignores a loaded video, so the wait path always runs;
	 * myIsInfiniteTimer keeps the timer ticking past LOAD_WAIT_TIME.
	 */
	private boolean myIsTestingTimer = false;
	private boolean myIsTestingVideoAdLoadFailed = false;
	private boolean myIsInfiniteTimer = false;
	private RewardedVideoOwner myRewardedVideoOwner;
	private InterstitialOwner myInterstitialOwner;

	private final EventListener onInterstitialClosed = new EventListener<Event>() {
		@Override
		public void onEvent (Event value) {
			// The run succeeds whenever an interstitial closes, whatever the user did in it.
			finish(true);
		}
	};

	private final EventListener onVideoAdRewarded = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			log("onVideoAdRewarded");
		}
	};

	private final EventListener onVideoAdClosed = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			log("onVideoAdClosed");
			handleVideoAdClosed();
		}
	};

	private final EventListener onVideoAdLoaded = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			log("onVideoAdLoaded");
			onVideoLoadFinished(true);
		}
	};

	private final EventListener onVideoAdLoadError = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			log("onVideoAdLoadError");
			onVideoLoadFinished(false);
		}
	};


	public RewardedVideoWithFallbackController(Activity activity, RewardedVideoOwner rewardedVideoOwner, InterstitialOwner interstitialOwner) {
		myRewardedVideoOwner = rewardedVideoOwner;
		myInterstitialOwner = interstitialOwner;
		myUiController = new RewardedAdUiController(activity, this);
	}


	/**
	 * Listeners are removed through the owners, so this runs before the owner references are set
	 * to null. A wait in progress ends first, so the UI controller closes its dialog.
	 */
	public void dispose() {
		if (myWaitTimer != null) onAdLoadWaitFinished.dispatch(null);
		stopTimer();
		unRegisterListeners();
		onFinish.removeAll();
		onAdLoadWaitStarted.removeAll();
		onAdLoadFinished.removeAll();
		onAdLoadWaitFinished.removeAll();

		myRewardedVideoOwner = null;
		myInterstitialOwner = null;
	}


	/**
	 * Called on each show(); finish() removes these same listeners, so every run subscribes anew.
	 */
	private void registerListeners() {
		myRewardedVideoOwner.onRewarded.add(onVideoAdRewarded);
		myRewardedVideoOwner.onAdClosed.add(onVideoAdClosed);
		myRewardedVideoOwner.onAdLoaded.add(onVideoAdLoaded);
		myRewardedVideoOwner.onAdLoadError.add(onVideoAdLoadError);
		myInterstitialOwner.onClosed.add(onInterstitialClosed);
	}


	private void unRegisterListeners() {
		myRewardedVideoOwner.onAdLoadError.remove(onVideoAdLoadError);
		myRewardedVideoOwner.onRewarded.remove(onVideoAdRewarded);
		myRewardedVideoOwner.onAdClosed.remove(onVideoAdClosed);
		myRewardedVideoOwner.onAdLoaded.remove(onVideoAdLoaded);
		myInterstitialOwner.onClosed.remove(onInterstitialClosed);
	}


	public void onActivityResume() {
		myRewardedVideoOwner.resume();
	}


	public void onActivityPause() {
		myRewardedVideoOwner.pause();
	}


	/**
	 * Called after the user cancels the dialog: it stops the countdown and lets showAd() run
	 * again, while finish(false) has already removed the listeners.
	 */
	public void cancel() {
		stopTimer();
		myIsShowing = false;
	}


	public void show () {
		registerListeners();
		myUiController.show();
	}


	/**
	 * If rewarded video is loaded - finish with advertising that is priority for end user, rewarded video.
	 * So if rewarded video is loaded we will not wait loading of interstitial and show the first.
	 * Otherwise we wait for the video or the interstitial.
	 */
	private void showAd() {
		// The return stops a repeat call from acting even if the check does not throw.
		Assert.check(!myIsShowing, "Already showing");
		if (myIsShowing) return;
		myIsShowing = true;

		// With the test switches off and the video loaded, videoLoaded is true and the ad shows
		// with no dialog; a video that is not loaded falls through to the wait.
		boolean videoLoaded = !myIsTestingTimer && !myIsTestingVideoAdLoadFailed && myRewardedVideoOwner.isLoaded();
		boolean isLoading = myRewardedVideoOwner.isLoading();

		log("showAd: videoLoaded=%b, isLoading=%b", videoLoaded, isLoading);

		if (videoLoaded) {
			onShowAdvertising();
			return;
		}

		// A running timer means a wait is already in progress, and startTimer() asserts that it is
		// not started twice.
		if (myWaitTimer != null) {
			log("showAd: already waiting ...");
			return;
		}
		requestAdLoadAndWait();
	}


	private void requestAdLoadAndWait () {
		log("requestAdLoadAndWait");

		// Dispatched before the timer starts so the UI controller has built the dialog and its
		// text view before the first tick updates it.
		onAdLoadWaitStarted.dispatch(null);

		startTimer();

		// RewardedVideoOwner.load() throws while a load is in flight, so it is called only when
		// the video is not loading. The interstitial loads only if it is neither loading nor
		// loaded, whether or not the video is loading.
		if (!myIsTestingTimer && !myIsTestingVideoAdLoadFailed) {
			if (!myRewardedVideoOwner.isLoading()) myRewardedVideoOwner.load();
			if (!(myInterstitialOwner.isLoading() || myInterstitialOwner.isLoaded())) myInterstitialOwner.load();
		}
	}


	private void startTimer () {
		log("startTimer");
		Assert.check(myWaitTimer == null, "myWaitTimer NOT null");
		myWaitedTime = 0;
		myWaitTimer = new Timer(LOAD_WAIT_TICK_INTERVAL);
		myWaitTimer.onTick.add(onWaitTimerTick);
		myWaitTimer.start();
	}


	private void finish (boolean success) {
		// Listeners come off before onFinish fires, so owner events after the run ends no longer
		// reach this controller.
		unRegisterListeners();
		onFinish.dispatch(new FinishEvent(success));
	}


	private void onShowAdvertising() {
		// Cleared first so that a later show() can call showAd() again.
		myIsShowing = false;

		// Unlike showAd(), this ignores the timer test switch, so a loaded video is still shown
		// after a test wait.
		boolean videoLoaded = !myIsTestingVideoAdLoadFailed && myRewardedVideoOwner.isLoaded();
		log("onShowAdvertising: videoLoaded=%b", videoLoaded);
		if (videoLoaded) {
			myRewardedVideoOwner.showAd();
		}
		else if (myInterstitialOwner.isLoaded()) {
			myInterstitialOwner.show();
		}
		else {
			// Neither ad is ready after the wait, and this still counts as success.
			finish(true);
		}
	}


	private void log(String s, Object... args) {
		// Unlike the owner's log, this one does not check Log.debug itself.
		Log.logFormat(LOG_TAG, s, args);
	}


	/**
	 * Builds and dismisses the countdown dialog in answer to the controller's private wait
	 * signals. show() passes control to showAd(), so the dialog appears only when a wait starts.
	 */
	static class RewardedAdUiController {
		private final RewardedVideoWithFallbackController myAdsController;
		private final Activity myActivity;
		private TextView myProgressText;
		private AlertDialog myProgressDialog;

		public RewardedAdUiController (Activity activity, RewardedVideoWithFallbackController adsController) {
			myActivity = activity;
			myAdsController = adsController;

			myAdsController.onAdLoadWaitStarted.add(new EventListener<Event>() {
				@Override
				public void onEvent (Event event) {
					onAdLoadStarted();
				}
			});
			myAdsController.onAdLoadWaitTick.add(new EventListener<Event>() {
				@Override
				public void onEvent (Event event) {
					// Shows the seconds left: after the second tick, 2000 ms waited gives 5 - 2 =
					// 3.
					myProgressText.setText(TimeUnit.MILLISECONDS.toSeconds(LOAD_WAIT_TIME) - myAdsController.getWaitedSeconds() + " ...");
				}
			});
			myAdsController.onAdLoadWaitFinished.add(new EventListener<Event>() {
				@Override
				public void onEvent (Event event) {
					Assert.check(myProgressDialog != null, "Dialog null");
					if (myProgressDialog == null) return;

					myProgressDialog.dismiss();
					// A null reference marks that no dialog is open.
					myProgressDialog = null;
				}
			});

		}

		public void show () {
			myAdsController.showAd();
		}


		private void onAdLoadStarted () {
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogLayout = inflater.inflate(R.layout.progress_dialog_layout, null, false);

			myProgressText = (TextView) dialogLayout.findViewById(R.id.progress_text);
			// The starting text is the full wait in seconds, passed through Strings.get.
			String text = Strings.get(TimeUnit.MILLISECONDS.toSeconds(LOAD_WAIT_TIME) + " ...");
			myProgressText.setText(text);

			builder.setView(dialogLayout);
			// Cancelling the dialog ends the run as unsuccessful, then stops the timer and clears
			// the showing flag.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel (DialogInterface dialogInterface) {
					myAdsController.finish(false);
					myAdsController.cancel();
				}
			});

			myProgressDialog = builder.create();
			// Transparent background.
			Window window = myProgressDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			myProgressDialog.show();
		}


	}


	private EventListener onWaitTimerTick = new EventListener<Event>() {
		@Override
		public void onEvent (Event e) {
			// Ticks one to four raise the count to 1000, 2000, 3000 and 4000 ms, below 5000, and
			// only update the dialog; the fifth reaches 5000 and ends the wait.
			myWaitedTime += LOAD_WAIT_TICK_INTERVAL;
			log("onWaitTimerTick: %d of %d", myWaitedTime, LOAD_WAIT_TIME);
			if (myIsInfiniteTimer || myWaitedTime < LOAD_WAIT_TIME) {
				doOnWaitTimerTick();
				return;
			}

			onWaitFinish();
		}
	};


	private void handleVideoAdClosed () {
		unRegisterListeners();
		// isRewarded() tells whether the reward callback fired since the video was shown, so a
		// video closed before the reward finishes with false.
		boolean rewarded = myRewardedVideoOwner.isRewarded();
		finish(rewarded);
	}


	private void onVideoLoadFinished (boolean ok) {
		// The wait ends early only while one is running for this show: when the video loads, or
		// when it fails while an interstitial is already loaded. A failure with no interstitial
		// keeps the wait going until timeout, and an interstitial finishing its load never ends
		// the wait by itself.
		boolean waitFinish = !myIsTestingTimer && !myIsTestingVideoAdLoadFailed
				&& myIsShowing && myWaitTimer != null
				&& (ok || myInterstitialOwner.isLoaded());
		if (!waitFinish) return;

		onWaitFinish();
	}


	private void onWaitFinish () {
		log("onWaitFinish");
		// The timer stops and the dialog is dismissed before an ad is shown, so no ad appears
		// under a running countdown.
		stopTimer();
		onAdLoadWaitFinished.dispatch(null);
		onShowAdvertising();
	}


	private void stopTimer () {
		log("stopTimer");
		// Returns at once when no timer runs, so cancel() and dispose() can call it in any state.
		if (myWaitTimer == null) return;
		myWaitTimer.onTick.remove(onWaitTimerTick);
		myWaitTimer.stop();
		myWaitedTime = 0;
		myWaitTimer = null;
	}


	private void doOnWaitTimerTick () {
		onAdLoadWaitTick.dispatch(null);
	}


	public int getWaitedSeconds () {
		// Whole seconds; the tick steps keep the count a multiple of 1000 ms.
		return (int) TimeUnit.MILLISECONDS.toSeconds(myWaitedTime);
	}


	public static class Finish extends Event {

		public boolean success;

		public Finish (boolean success) {
			super("change");
			this.success = success;
		}
	}


	/**
	 * Carried by onFinish; success is false only when the user cancels the wait dialog or a closed
	 * video gave no reward.
	 */
	public static class FinishEvent extends Event {

		public boolean success;

		public FinishEvent (boolean success) {
			super("change");
			this.success = success;
		}
	}
}
