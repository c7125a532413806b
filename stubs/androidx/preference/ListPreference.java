// Stand-in for AndroidX Preference's ListPreference (AndroidX is not served here): a click not
// handled by its click listener opens a single-choice dialog (the framework's AlertDialog); a
// picked value that the change listener accepts becomes the value.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ListPreference extends Preference {
	private CharSequence[] entries;
	private CharSequence[] entryValues;
	private String value;

	public ListPreference(Context context) {
		super(context);
	}

	public CharSequence[] getEntries() {
		return entries;
	}

	public void setEntries(CharSequence[] entries) {
		this.entries = entries;
	}

	public CharSequence[] getEntryValues() {
		return entryValues;
	}

	public void setEntryValues(CharSequence[] entryValues) {
		this.entryValues = entryValues;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int findIndexOfValue(String value) {
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].toString().equals(value)) return i;
		}
		return -1;
	}

	@Override
	boolean performClick() {
		if (super.performClick()) return true;
		new AlertDialog.Builder(context)
				.setTitle(getTitle())
				.setSingleChoiceItems(entries, findIndexOfValue(value), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String newValue = entryValues[which].toString();
						if (callChangeListener(newValue)) setValue(newValue);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return true;
	}
}
