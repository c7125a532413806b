// Stand-in for Google Mobile Ads' AdListener (not served here): an interstitial's callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdImpression() {
	}

	public void onAdClicked() {
	}
}
