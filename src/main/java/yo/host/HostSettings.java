/*
 * Reads values from the private host_settings preferences and falls back to DEFAULTS under the
 * same key, so each key that is read needs an entry there of the matching type, or the cast
 * throws. sale_percent defaults to 0, which SubscriptionInfo.isSale treats as no sale.
 */
package yo.host;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's settings: the defaults below, overridden by the values stored in SharedPreferences.
 */
public class HostSettings {
	private static final Map<String, Object> DEFAULTS = new HashMap<>();
	static {
		DEFAULTS.put("support_gdpr", true);
		DEFAULTS.put("show_month_price_for_yearly_subscription", false);
		DEFAULTS.put("full_version_price", "$14.99");
		DEFAULTS.put("sale_percent", 0);
	}

	private final SharedPreferences prefs;

	public HostSettings(Context context) {
		prefs = context.getSharedPreferences("host_settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, (Boolean) DEFAULTS.get(key));
	}

	public String getString(String key) {
		return prefs.getString(key, (String) DEFAULTS.get(key));
	}

	public int getSalePercent() {
		return prefs.getInt("sale_percent", (Integer) DEFAULTS.get("sale_percent"));
	}
}
