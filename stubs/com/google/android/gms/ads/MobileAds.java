// Stand-in for Google Mobile Ads' MobileAds (not served here; the ad service is not rebuilt). It
// answers as an unreachable ad server: after latencyMillis a load fails with
// ERROR_CODE_NETWORK_ERROR, unless a test sets fill. lastRequest is the latest request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	public static boolean fill;
	public static long latencyMillis;
	public static AdRequest lastRequest;

	public static void initialize(Context context) {
		Log.i("MobileAds", "initialize");
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd();
	}

	/** The server's answer to request, on the main thread: loaded when filled, else failed. */
	public static void answer(AdRequest request, Runnable loaded, Runnable failed) {
		lastRequest = request;
		new Handler(Looper.getMainLooper()).postDelayed(fill ? loaded : failed, latencyMillis);
	}
}
