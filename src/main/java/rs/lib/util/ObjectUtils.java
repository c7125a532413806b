/*
 * Null-tolerant equality, and a thin float parser that throws on bad input.
 */
package rs.lib.util;

public class ObjectUtils {
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static float parseFloat(String s) {
		return Float.parseFloat(s);
	}
}
