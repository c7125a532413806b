// Stand-in for Google Mobile Ads' InterstitialAd (not served here): loads as MobileAds answers; a
// loaded ad's show reports opened, impression and closed on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.answer(request, () -> {
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		}, () -> {
			if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			listener.onAdOpened();
			listener.onAdImpression();
			listener.onAdClosed();
		});
	}
}
