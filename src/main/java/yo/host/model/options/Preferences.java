package yo.host.model.options;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.RsContext;

/**
 * Reminders kept in SharedPreferences: when each is due next, and the interval before the next
 * one (a day until set).
 */
public class Preferences {
	public static final String SALE_REMINDER = "sale";
	private static final long DEFAULT_INTERVAL = 24 * 60 * 60 * 1000L;

	private static SharedPreferences getPrefs() {
		return RsContext.getInstance().context.getSharedPreferences("options", Context.MODE_PRIVATE);
	}

	public static long getReminderInterval(String id) {
		return getPrefs().getLong("reminder_interval." + id, DEFAULT_INTERVAL);
	}

	public static void setReminderInterval(String id, long interval) {
		getPrefs().edit().putLong("reminder_interval." + id, interval).apply();
	}

	public static void setReminderTime(String id, long time) {
		getPrefs().edit().putLong("reminder_time." + id, time).apply();
	}
}
