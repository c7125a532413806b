// Stand-in for Crashlytics (not served here): keys and exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void setString(String key, String value) {
		Log.i("Crashlytics", key + "=" + value);
	}

	public static void logException(Throwable e) {
		Log.e("Crashlytics", String.valueOf(e.getMessage()), e);
	}
}
