// Stand-in for Crashlytics (no crash-report service here): keys go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void setString(String key, String value) {
		Log.i("Crashlytics", key + "=" + value);
	}
}
