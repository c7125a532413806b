package rs.lib.util;

/**
 * Logs a broken expectation and lets the caller go on.
 */
public class Assert {
	public static void check(boolean condition, String message) {
		if (!condition) rs.lib.Log.error("Assert failed: " + message);
	}
}
