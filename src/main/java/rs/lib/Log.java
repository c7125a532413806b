/*
 * Static logging helpers that forward to android.util.Log at info, debug and error levels under
 * one fixed tag.
 */
package rs.lib;

/**
 * The library's log, written to android.util.Log under the tag "rs".
 */
public class Log {
	public static final String TAG = "rs";
	public static boolean debug = false;
	public static boolean verbose = false;

	public static void info(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void log(String message) {
		android.util.Log.d(TAG, message);
	}

	public static void error(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void exception(Throwable e) {
		// String.valueOf gives the text "null" when the exception has no message.
		android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/**
	 * Unlike the other methods, this logs under the caller's tag; String.format throws if the
	 * format and args don't match.
	 */
	public static void logFormat(String tag, String format, Object... args) {
		android.util.Log.d(tag, String.format(format, args));
	}
}
