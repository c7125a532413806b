package rs.lib.unit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The unit systems and the selected one. load() reads the selection and what the systems saved
 * (the custom one) from the preferences; select() stores the selection.
 */
public class UnitSystems {
	private static final UnitSystems ourInstance = new UnitSystems();
	private final Map<String, UnitSystem> systems = new HashMap<>();
	private SharedPreferences prefs;
	private String selectedId;

	public static UnitSystems getInstance() {
		return ourInstance;
	}

	public void load(Context context) {
		prefs = context.getSharedPreferences("units", Context.MODE_PRIVATE);
		// Units in the order of Aspects.IDS.
		add("us", "US", "f", "mph", "inhg", "mile", "in", "sea");
		add("metric", "Metric", "c", "kph", "hpa", "km", "mm", "sea");
		add("uk", "UK", "c", "mph", "mbar", "mile", "mm", "sea");
		add("finland", "Finland", "c", "mps", "hpa", "km", "mm", "sea");
		add("russia", "Russia", "c", "mps", "mmhg", "km", "mm", "location");
		add("custom", "Custom", "c", "kph", "hpa", "km", "mm", "sea");
		selectedId = prefs.getString("selected", "metric");
	}

	private void add(String id, String name, String... units) {
		systems.put(id, new UnitSystem(prefs, id, name, units));
	}

	public UnitSystem get(String id) {
		return systems.get(id);
	}

	public UnitSystem getSelected() {
		return get(selectedId);
	}

	public void select(String id) {
		selectedId = id;
		prefs.edit().putString("selected", id).apply();
	}
}
