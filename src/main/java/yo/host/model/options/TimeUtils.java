/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package yo.host.model.options;

public class TimeUtils {
	public static long now() {
		return System.currentTimeMillis();
	}
}
