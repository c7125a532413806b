// Stand-in for AndroidX Preference's PreferenceCategory (AndroidX is not served here): a titled
// group whose preferences follow its header row; findPreference looks into nested groups too.
package androidx.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PreferenceCategory extends Preference {
	final List<Preference> preferences = new ArrayList<>();

	public PreferenceCategory(Context context) {
		super(context);
	}

	public Preference findPreference(CharSequence key) {
		for (Preference preference : preferences) {
			if (key.equals(preference.getKey())) return preference;
			if (preference instanceof PreferenceCategory) {
				Preference found = ((PreferenceCategory) preference).findPreference(key);
				if (found != null) return found;
			}
		}
		return null;
	}
}
