// Stand-in for the AOSP DeskClock AlarmInstance that the app bundles. Alarms are not stored here:
// instances live in memory, added by whoever creates them.
package com.android.deskclock.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AlarmInstance {
	private static final Map<Long, AlarmInstance> ourInstances = new HashMap<>();
	public final long mId;
	public Uri mRingtone;
	public boolean mVibrate;

	public AlarmInstance(long id, Uri ringtone, boolean vibrate) {
		mId = id;
		mRingtone = ringtone;
		mVibrate = vibrate;
	}

	public static synchronized void add(AlarmInstance instance) {
		ourInstances.put(instance.mId, instance);
	}

	/** The instance with this id, or null. */
	public static synchronized AlarmInstance getInstance(ContentResolver resolver, long id) {
		return ourInstances.get(id);
	}
}
