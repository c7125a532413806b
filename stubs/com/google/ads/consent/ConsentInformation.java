// Stand-in for the Google consent SDK's ConsentInformation (not served here). The request's
// location is unknown, which counts as "in the EEA or unknown", unless a test sets outsideEea; an
// update fails with updateError when a test sets it. The status is kept in SharedPreferences.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	public static boolean outsideEea;
	public static String updateError;
	private final SharedPreferences prefs;

	private ConsentInformation(Context context) {
		prefs = context.getSharedPreferences("consent_sdk", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public void addTestDevice(String deviceId) {
	}

	/** Nothing to force: the unknown location already counts as the EEA. */
	public void setDebugGeography(DebugGeography geography) {
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		final String error = updateError;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (error != null) listener.onFailedToUpdateConsentInfo(error);
			else listener.onConsentInfoUpdated(getConsentStatus());
		});
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return !outsideEea;
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
	}

	public void setConsentStatus(ConsentStatus status) {
		prefs.edit().putString("status", status.name()).apply();
	}
}
