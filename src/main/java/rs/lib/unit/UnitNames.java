/*
 * Maps unit ids to display titles, filled once when the class loads; getTitle returns null for an
 * unknown id.
 */
package rs.lib.unit;

import java.util.HashMap;
import java.util.Map;

/**
 * The title shown for each unit id.
 */
public class UnitNames {
	private static final Map<String, String> ourTitles = new HashMap<>();
	static {
		// Id then title, read two at a time below; the array length must stay even.
		String[] idsAndTitles = new String[]{"c", "°C", "f", "°F", "mps", "m/s", "kph", "km/h", "mph", "mph",
				"knot", "knots", "mmhg", "mm Hg", "hpa", "hPa", "inhg", "inHg", "mbar", "mbar", "km", "km",
				"mile", "miles", "mm", "mm", "in", "in"};
		for (int i = 0; i < idsAndTitles.length; i += 2) {
			ourTitles.put(idsAndTitles[i], idsAndTitles[i + 1]);
		}
	}

	public static String getTitle(String unitId) {
		return ourTitles.get(unitId);
	}
}
