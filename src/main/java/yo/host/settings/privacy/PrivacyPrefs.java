package yo.host.settings.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.RsContext;

/**
 * The user's privacy choices, in SharedPreferences.
 */
public class PrivacyPrefs {
	private static final String CONSENT_STATUS = "consent_status";

	/**
	 * The stored consent status, or null when none has been stored.
	 */
	public static String getConsentStatus() {
		return prefs().getString(CONSENT_STATUS, null);
	}

	public static void setConsentStatus(String value) {
		prefs().edit().putString(CONSENT_STATUS, value).apply();
	}

	private static SharedPreferences prefs() {
		return RsContext.getInstance().context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
	}
}
