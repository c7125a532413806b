/*
 * Wraps the Mobile Ads SDK's rewarded video instance for one host. The constructor attaches a
 * listener that turns SDK callbacks into four Signals and logs open and reward events to
 * analytics. Callers call load(), wait for onAdLoaded or onAdLoadError, then call showAd().
 * Closing the video starts the next load on its own. The loading and reward flags are kept here
 * because the SDK offers only isLoaded(), and pause, resume and dispose pass activity lifecycle
 * calls on to the SDK.
 */
package yo.app.view.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import rs.lib.Log;
import rs.lib.RsContext;
import rs.lib.event.Signal;

import yo.activity.GdprConsentManager;
import yo.app.AppActivityHost;

public class RewardedVideoOwner {
	public static final String LOG_TAG = "RewardedVideoOwner";
	public Signal onAdClosed = new Signal();
	public Signal onAdLoaded = new Signal();
	public Signal onAdLoadError = new Signal();
	public Signal onRewarded = new Signal();
	private final AppActivityHost myApp;
	/**
	 * Set only by the SDK reward callback and cleared at the start of each showAd(), so it tells
	 * whether the latest show earned a reward.
	 */
	private boolean myRewarded;
	/**
	 * Last SDK load error code; load() resets it to 0, so 0 means no failure since the latest
	 * request.
	 */
	private int myLastLoadError;
	private RewardedVideoAd myRewardedVideoAd;
	/**
	 * Tracks a request in flight: load() sets it and either load callback clears it, and load()
	 * refuses to start a second request while it is true.
	 */
	private boolean myIsLoading;


	public RewardedVideoOwner(AppActivityHost app) {
		myApp = app;

		myRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(myApp.getContext());
		myRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				log("onRewardedVideoAdLoaded");
				myIsLoading = false;
				onAdLoaded.dispatch(null);
			}

			@Override
			public void onRewardedVideoAdOpened() {
				Bundle params = new Bundle();
				params.putString("ad_type", "rewarded_video");
				RsContext.getInstance().analytics.logEvent("AdClick", params);
				log("onRewardedVideoAdOpened");
			}

			@Override
			public void onRewardedVideoStarted() {
				log("onRewardedVideoStarted");
			}

			@Override
			public void onRewardedVideoAdClosed() {
				log("onRewardedVideoAdClosed");
				// The reload starts before listeners are told, so a listener that checks
				// isLoading() sees the new request and must not call load() itself, which would
				// throw.
				load();
				onAdClosed.dispatch(null);
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				log("onRewarded");
				Bundle params = new Bundle();
				RsContext.getInstance().analytics.logEvent("rewarded", params);
				myRewarded = true;
				onRewarded.dispatch(null);
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {

			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				log("onRewardedVideoAdFailedToLoad: code=%d", errorCode);
				myLastLoadError = errorCode;

				if (errorCode == 3) {
					log("No fill");
				}

				myIsLoading = false;
				// Cleared before the dispatch so that an error handler may call load() again.
				onAdLoadError.dispatch(null);
			}

			@Override
			public void onRewardedVideoCompleted() {
				log("onRewardedVideoCompleted");

			}
		});
	}


	public void dispose () {
		log("dispose");
		// Detaching the SDK listener stops further callbacks from reaching the signals cleared
		// below.
		myRewardedVideoAd.setRewardedVideoAdListener(null);

		onAdClosed.removeAll();
		onAdLoaded.removeAll();
		onAdLoadError.removeAll();
		onRewarded.removeAll();
	}


	public void pause () {
		log("pause");
		myRewardedVideoAd.pause(myApp.getContext());
	}


	public void resume () {
		log("resume");
		myRewardedVideoAd.resume(myApp.getContext());
	}


	public void showAd () {
		// Cleared even when nothing is loaded, so isRewarded() is false after a show that did not
		// happen.
		myRewarded = false;
		log("showAd: loaded=%b", myRewardedVideoAd.isLoaded());
		if (myRewardedVideoAd.isLoaded()) {
			// The impression event is logged as soon as show() is requested, not from an SDK
			// callback.
			myRewardedVideoAd.show();
			Bundle bundle = new Bundle();
			bundle.putString("ad_type", "rewarded_video");
			RsContext.getInstance().analytics.logEvent("AdImpression", bundle);
		}
	}


	public void load () {
		// Network initialisation is requested on every load, before the state checks run.
		AdNetworksInitializer.requestInit(myApp.getApplication());

		// Both checks throw, so callers must test isLoaded() and isLoading() before calling.
		if (myRewardedVideoAd.isLoaded()) {
			throw new IllegalStateException("Already loaded");
		}

		if (myIsLoading) {
			throw new IllegalStateException("Attempt to load while loading");
		}
		myIsLoading = true;

		AdRequest.Builder builder = new AdRequest.Builder();
		if (Log.debug) {
			builder.addTestDevice("4F0813E6CCCD259BEA8945AD782977AB");
			builder.addTestDevice("8462191F4E22BBE4094134A77371FE07");
			builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		}

		GdprConsentManager consentManager = myApp.getConsentManager();
		// A missing consent manager counts as consent needed, and the request then goes out
		// without the npa extra.
		boolean isConsentNotNeeded = consentManager!= null && !consentManager.isConsentNeeded();
		// Request non-personalized ads.
		if (isConsentNotNeeded) {
			Bundle bundle = new Bundle();
			bundle.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
		}

		// Reset before the request, so getLastLoadError() reads 0 until this request fails.
		myLastLoadError = 0;
		myRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", builder.build());
	}


	private void log(String s, Object... args) {
		// Logging happens only in debug builds.
		if (!Log.debug) return;

		Log.logFormat(LOG_TAG, s, args);
	}


	public boolean isLoaded () {
		return myRewardedVideoAd.isLoaded();
	}


	public boolean isLoading () {
		return myIsLoading;
	}


	public boolean isRewarded () {
		return myRewarded;
	}


	public int getLastLoadError () {
		return myLastLoadError;
	}
}
