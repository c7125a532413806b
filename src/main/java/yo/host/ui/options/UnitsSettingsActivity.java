/*
 * Presents the unit settings: a picker for the unit system plus one list preference per aspect,
 * where editing any aspect switches the choice to the "custom" system. The fragment keeps the
 * chosen system id in selectedUnit. The dialog and onPreferenceChange update it, reflectUnits
 * copies a system's units into the lists, and onPause commits it through applyUnits. The aspect
 * lists are filled in onCreatePreferences, which must run before reflectUnits, because
 * reflectUnits throws when a unit id is not among a list's values.
 */
package yo.host.ui.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import rs.lib.locale.Strings;
import rs.lib.unit.Aspects;
import rs.lib.unit.UnitAspects;
import rs.lib.unit.UnitNames;
import rs.lib.unit.UnitSystem;
import rs.lib.unit.UnitSystems;
import rs.lib.util.ObjectUtils;

import yo.app.free.R;
import yo.host.HostApp;
import yo.lib.android.BaseActivity;

public class UnitsSettingsActivity extends BaseActivity {

	/**
	 * This order is the dialog's row order. The dialog's which index is looked up in this same
	 * array.
	 */
	private static final String[] unitSystemIds = new String[]{"us", "metric", "uk", "finland", "russia"};

	public UnitsSettingsActivity() {
		super(HostApp.getInstance().launchTask, android.R.id.content);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setTitle(Strings.get("Units"));
	}

	@Override
	protected Fragment doCreateFragment(Bundle savedInstanceState) {
		return new UnitsSettingsFragment();
	}

	/**
	 * Builds the localized name of each system at the same index as its id, so the dialog rows
	 * line up with unitSystemIds.
	 */
	private static String[] getUnitSystemNames() {
		String[] result = new String[unitSystemIds.length];
		for(String id: unitSystemIds) {
			int i = ArrayUtils.indexOf(unitSystemIds, id);
            UnitSystem unitSystem = UnitSystems.getInstance().get(id);
			result[i] = Strings.get(unitSystem.getName());
		}
		return result;
	}

	public static class UnitsSettingsFragment extends BasePreferenceFragment {

		/**
		 * Id of the system shown on screen. It reaches UnitSystems only in applyUnits.
		 */
		private String selectedUnit;

		@Override
		protected void onCreatePreferences(Bundle bundle) {
			addPreferencesFromResource(R.xml.units_settings);

			Preference unitSystemPref = findPreference("unit_system");
			unitSystemPref.setTitle(strip(Strings.get("Unit system:")));
            UnitSystem unitSystem = UnitSystems.getInstance().getSelected();
			selectedUnit = unitSystem.getId();
			unitSystemPref.setSummary(Strings.get(unitSystem.getName()));

			unitSystemPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showUnitSystemDialog();
					return false;
				}
			});

			setupAspectPreferences();
		}

		private void showUnitSystemDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
			builder.setItems(getUnitSystemNames(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    String unit = unitSystemIds[which];
					selectUnitSystem(unit);
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public void onStart() {
			super.onStart();
			// Shows the currently selected system on every start. Because onPause commits
			// selectedUnit, a return to this screen shows the last choice.
			reflectUnits(UnitSystems.getInstance().getSelected());
		}

		@Override
		public void onPause() {
			// Commits before super.onPause, on each pause, not only when leaving the screen.
			applyUnits();
			super.onPause();
		}

		/**
		 * Only updates the screen and selectedUnit. Nothing is stored until applyUnits runs.
		 */
		private void selectUnitSystem(String unit) {
			selectedUnit = unit;
            UnitSystem unitSystem = UnitSystems.getInstance().get(selectedUnit);
			reflectUnits(unitSystem);
		}

		/**
		 * The first aspect edit under a non-custom system copies all current list values into
		 * "custom", renames the picker summary, then applies the one changed value. Example: with
		 * "metric" selected, changing one aspect stores metric's other units plus the new one in
		 * "custom". Returning true lets the list keep the new value.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String aspectId = preference.getKey();

            UnitSystem customUnitSystem = UnitSystems.getInstance().get("custom");
			boolean custom = ObjectUtils.equals(selectedUnit, "custom");

			if (!custom) {
				saveCustomUnits();
				Preference unitSystemPref = findPreference("unit_system");
				unitSystemPref.setSummary(Strings.get(customUnitSystem.getName()));
			}

			selectedUnit = "custom";

			ListPreference listPref = (ListPreference)preference;
			// The summary comes from the entry at the new value's index in the entry values.
			int i = ArrayUtils.indexOf(listPref.getEntryValues(), newValue);
			preference.setSummary(listPref.getEntries()[i]);

			// The pressure list was rekeyed to "pressure_level" by setupPressureLevel, so its key
			// differs from the aspect id "pressureLevel".
			if("pressure_level".equals(aspectId)) {
				customUnitSystem.setPressureLevel((String)newValue);
			}
			else {
				customUnitSystem.setUnit(aspectId, (String)newValue);
			}
			return true;
		}

		/**
		 * Runs before the changed list stores its new value, so it snapshots the lists as they
		 * stood before the edit.
		 */
		private void saveCustomUnits() {
            UnitSystem customUnitSystem = UnitSystems.getInstance().get("custom");
			for (String aspectId : Aspects.IDS) {
				if ("pressureLevel".equals(aspectId)) {
					continue;
				}
				ListPreference listPref = (ListPreference) findPreference(aspectId);
				String value = listPref.getValue();
				customUnitSystem.setUnit(aspectId, value);
			}

			ListPreference listPref = (ListPreference) findPreference("pressure_level");
			String value = listPref.getValue();
			customUnitSystem.setPressureLevel(value);
		}

		private void setupAspectPreferences() {
			PreferenceCategory aspectsCategory = (PreferenceCategory) findPreference("aspects");
			aspectsCategory.setTitle(Strings.get("Units"));
			for (int i = 0; i < Aspects.IDS.length; i++) {
				String aspectId = Aspects.IDS[i];
				ListPreference pref = (ListPreference) aspectsCategory.findPreference(aspectId);
				if (ObjectUtils.equals(aspectId, "pressureLevel")) {
					setupPressureLevel(pref);
				}
				else {
					Map<String, Object> map = UnitAspects.getInstance().getUnits(aspectId);
					// Entry values come from the map's keys and the titles from UnitNames, so the
					// list order follows the map's key order.
					String[] values = new String[map.size()];
					map.keySet().toArray(values);
					String[] valuesTS = new String[map.size()];
					for (int j = 0; j < values.length; j++) {
						String key = values[j];
						String unitTitle = UnitNames.getTitle(key);
						valuesTS[j] = unitTitle;
					}
					pref.setEntries(valuesTS);
					pref.setEntryValues(values);
					pref.setOnPreferenceChangeListener(this);
					pref.setTitle(Strings.get(Aspects.NAMES[i]));
				}
			}
		}

		/**
		 * Saves the custom system even when another system is selected, which keeps edits made
		 * before switching away.
		 */
		private void applyUnits() {
			UnitSystems.getInstance().select(selectedUnit);
			UnitSystems.getInstance().get("custom").save();
		}

		/**
		 * Sets each aspect list and its summary from the given system. The pressure level is
		 * handled separately through its renamed key.
		 */
		private void reflectUnits(UnitSystem unitSystem) {
			for (int i = 0; i < Aspects.IDS.length; i++) {
				String aspectId = Aspects.IDS[i];
				ListPreference pref = (ListPreference) findPreference(aspectId);
				boolean isPressureLevelAspect = ObjectUtils.equals(aspectId, "pressureLevel");
				if (!isPressureLevelAspect) {
					String unitId = unitSystem.getUnit(aspectId);
					pref.setValue(unitId);
					int unitIndex = pref.findIndexOfValue(unitId);
					if (unitIndex == -1) {
						throw new RuntimeException("unitIndex = -1, unitId=" + unitId + ", aspectId=" + aspectId);
					}
					pref.setSummary(Strings.get(pref.getEntries()[unitIndex].toString()));
				}
			}

			setPressureLevel(unitSystem.getPressureLevel());
			Preference pref = findPreference("unit_system");
			pref.setSummary(Strings.get(unitSystem.getName()));
		}

		/**
		 * Renames the key to "pressure_level". Every later lookup of this list, in reflectUnits,
		 * saveCustomUnits and setPressureLevel, uses that key.
		 */
		private void setupPressureLevel(ListPreference pref) {
			String[] values = new String[]{"sea", "location"};
			pref.setEntries(new String[]{Strings.get("Sea level"), Strings.get("Location level")});
			pref.setEntryValues(values);
			pref.setOnPreferenceChangeListener(this);
			pref.setKey("pressure_level");
			pref.setTitle(Strings.get(Strings.get("Display pressure for")));
		}

		/**
		 * Any key other than "sea" is summarized as "Location level".
		 */
		private void setPressureLevel(String key) {
			ListPreference pref = (ListPreference) findPreference("pressure_level");
			pref.setValue(key);
			pref.setSummary(Strings.get(("sea".equals(key) ? "Sea level" : "Location level")));
		}

		/**
		 * Cuts from the last colon and trims, e.g. "Unit system:" becomes "Unit system". Text
		 * without a colon is only trimmed.
		 */
		private String strip(String title) {
			int i = title.lastIndexOf(":");
			if (i != -1) {
				title = title.substring(0, i);
			}
			return title.trim();
		}
	}
}
