package rs.lib.unit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The units of each aspect, in display order: unit id → how many of that unit make one of the
 * aspect's first unit (for temperature: the size of a degree).
 */
public class UnitAspects {
	private static final UnitAspects ourInstance = new UnitAspects();
	private final Map<String, Map<String, Object>> aspects = new HashMap<>();

	private UnitAspects() {
		add("temperature", "c", 1.0, "f", 1.8);
		add("wind", "mps", 1.0, "kph", 3.6, "mph", 2.23694, "knot", 1.94384);
		add("pressure", "mmhg", 0.750062, "hpa", 1.0, "inhg", 0.02953, "mbar", 1.0);
		add("distance", "km", 1.0, "mile", 0.621371);
		add("rain", "mm", 1.0, "in", 0.0393701);
	}

	public static UnitAspects getInstance() {
		return ourInstance;
	}

	private void add(String aspectId, Object... unitsAndValues) {
		Map<String, Object> units = new LinkedHashMap<>();
		for (int i = 0; i < unitsAndValues.length; i += 2) {
			units.put((String) unitsAndValues[i], unitsAndValues[i + 1]);
		}
		aspects.put(aspectId, units);
	}

	public Map<String, Object> getUnits(String aspectId) {
		return aspects.get(aspectId);
	}
}
