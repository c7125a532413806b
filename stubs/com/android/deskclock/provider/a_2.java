// Stand-in for the AOSP DeskClock alarm instance that the app bundles, under the name the code
// calls. Alarms are not stored here: instances live in memory, added by whoever creates them.
package com.android.deskclock.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	private static final Map<Long, a_2> ourInstances = new HashMap<>();
	public final long id;
	/** The ringtone. */
	public Uri i_3;
	/** Whether the alarm vibrates. */
	public boolean h;

	public a_2(long id, Uri ringtone, boolean vibrate) {
		this.id = id;
		i_3 = ringtone;
		h = vibrate;
	}

	public static synchronized void add(a_2 instance) {
		ourInstances.put(instance.id, instance);
	}

	/** The instance with this id, or null. */
	public static synchronized a_2 a(ContentResolver resolver, long id) {
		return ourInstances.get(id);
	}
}
