// Stand-in for AndroidX Preference's PreferenceFragmentCompat (AndroidX is not served here): it
// reads the preferences of a res/xml file (Preference, ListPreference, PreferenceCategory tags
// with android:key) and shows them in a ListView; a tap on a row clicks its preference.
package androidx.preference;

import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Unlike AndroidX, which inflates a full PreferenceScreen and shows it in a RecyclerView, this
 * stub keeps a small tree read from the XML and shows it in a ListView.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final PreferenceCategory root = new PreferenceCategory(null);

	public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AndroidX passes the root key taken from the fragment's arguments; this stub always
		// passes null.
		onCreatePreferences(savedInstanceState, null);
	}

	public void addPreferencesFromResource(int preferencesResId) {
		try (XmlResourceParser parser = getResources().getXml(preferencesResId)) {
			PreferenceCategory group = root;
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				String tag = parser.getName();
				if (type == XmlPullParser.END_TAG && tag.equals("PreferenceCategory")) group = root;
				if (type != XmlPullParser.START_TAG || tag.equals("PreferenceScreen")) continue;
				Preference preference = tag.equals("ListPreference") ? new ListPreference(getActivity())
						: tag.equals("PreferenceCategory") ? new PreferenceCategory(getActivity())
						: new Preference(getActivity());
				// Only android:key is read here; AndroidX also reads the title, summary and other
				// attributes from the XML.
				preference.setKey(parser.getAttributeValue(ANDROID_NS, "key"));
				group.preferences.add(preference);
				if (preference instanceof PreferenceCategory) group = (PreferenceCategory) preference;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Preference findPreference(CharSequence key) {
		return root.findPreference(key);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<Preference> rows = new ArrayList<>();
		for (Preference preference : root.preferences) {
			rows.add(preference);
			// Only one level of categories reaches the list, so preferences in a nested category
			// are not shown, while AndroidX shows the whole tree.
			if (preference instanceof PreferenceCategory) rows.addAll(((PreferenceCategory) preference).preferences);
		}
		ArrayAdapter<Preference> adapter = new ArrayAdapter<Preference>(getActivity(), 0, rows) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
				Preference preference = rows.get(position);
				TextView title = view.findViewById(android.R.id.text1);
				TextView summary = view.findViewById(android.R.id.text2);
				title.setText(preference.getTitle());
				title.setTypeface(null, preference instanceof PreferenceCategory ? Typeface.BOLD : Typeface.NORMAL);
				summary.setText(preference.getSummary());
				summary.setVisibility(preference.getSummary() == null ? View.GONE : View.VISIBLE);
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				return !(rows.get(position) instanceof PreferenceCategory);
			}
		};
		for (Preference row : rows) row.adapter = adapter;
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rows.get(position).performClick();
			}
		});
		return list;
	}
}
