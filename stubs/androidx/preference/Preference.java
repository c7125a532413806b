// Stand-in for AndroidX Preference's Preference (AndroidX is not served here): a row of
// PreferenceFragmentCompat's list with a key, title and summary.
package androidx.preference;

import android.content.Context;
import android.widget.BaseAdapter;

public class Preference {
	public interface OnPreferenceClickListener {
		boolean onPreferenceClick(Preference preference);
	}

	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}

	final Context context;
	BaseAdapter adapter;
	private String key;
	private CharSequence title;
	private CharSequence summary;
	private OnPreferenceClickListener clickListener;
	private OnPreferenceChangeListener changeListener;

	public Preference(Context context) {
		this.context = context;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		notifyChanged();
	}

	public CharSequence getSummary() {
		return summary;
	}

	public void setSummary(CharSequence summary) {
		this.summary = summary;
		notifyChanged();
	}

	public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
		clickListener = listener;
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
		changeListener = listener;
	}

	/** Returns true when the click listener handled the click. */
	boolean performClick() {
		return clickListener != null && clickListener.onPreferenceClick(this);
	}

	/** Returns true when the new value is to be kept. */
	boolean callChangeListener(Object newValue) {
		return changeListener == null || changeListener.onPreferenceChange(this, newValue);
	}

	void notifyChanged() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}
}
