package rs.lib;

import android.content.Context;
import android.os.Bundle;

/**
 * The application context that rs.lib works with, and the analytics that the app reports to.
 * The host sets it up when the application starts.
 */
public class RsContext {
	private static RsContext ourInstance;
	public final Context context;
	public final Analytics analytics = new Analytics();

	private RsContext(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		ourInstance = new RsContext(context.getApplicationContext());
	}

	public static RsContext getInstance() {
		return ourInstance;
	}

	/**
	 * Logs each event with its parameters; no analytics server is reached from here.
	 */
	public static class Analytics {
		public void logEvent(String name, Bundle params) {
			StringBuilder text = new StringBuilder("analytics: " + name);
			for (String key : params.keySet()) {
				text.append(", ").append(key).append("=").append(params.get(key));
			}
			Log.info(text.toString());
		}
	}
}
