/*
 * A named set of unit choices keyed by aspect id and backed by SharedPreferences under keys
 * "systemId.aspectId". setUnit changes only memory; save() writes every entry with apply(), which
 * commits asynchronously.
 */
package rs.lib.unit;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A unit for every aspect of Aspects.IDS (for "pressureLevel": "sea" or "location"). What save()
 * stored overrides the units the system is made with.
 */
public class UnitSystem {
	private final SharedPreferences prefs;
	private final String id;
	private final String name;
	private final Map<String, String> units = new HashMap<>();

	UnitSystem(SharedPreferences prefs, String id, String name, String... units) {
		this.prefs = prefs;
		this.id = id;
		this.name = name;
		// units[i] is the default for Aspects.IDS[i], and a stored preference wins: for "us", a
		// saved "us.temperature" of "c" overrides "f". More units than IDS throws out of bounds.
		for (int i = 0; i < units.length; i++) {
			this.units.put(Aspects.IDS[i], prefs.getString(id + "." + Aspects.IDS[i], units[i]));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUnit(String aspectId) {
		return units.get(aspectId);
	}

	public void setUnit(String aspectId, String unitId) {
		units.put(aspectId, unitId);
	}

	public String getPressureLevel() {
		return getUnit("pressureLevel");
	}

	public void setPressureLevel(String level) {
		setUnit("pressureLevel", level);
	}

	public void save() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : units.entrySet()) {
			editor.putString(id + "." + entry.getKey(), entry.getValue());
		}
		editor.apply();
	}
}
