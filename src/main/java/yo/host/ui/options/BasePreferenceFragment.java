/*
 * Bridges the androidx two-argument onCreatePreferences to a one-argument abstract version and
 * drops rootKey, so subclasses build their screen from the saved state alone.
 */
package yo.host.ui.options;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A preference screen's fragment that listens to its preferences' changes.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		onCreatePreferences(savedInstanceState);
	}

	protected abstract void onCreatePreferences(Bundle savedInstanceState);
}
