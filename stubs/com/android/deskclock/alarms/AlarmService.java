// Stand-in for the AOSP DeskClock AlarmService that the app bundles: only the current call state,
// read from the telephony service.
package com.android.deskclock.alarms;

import android.content.Context;
import android.telephony.TelephonyManager;

import rs.lib.RsContext;

public class AlarmService {
	/** TelephonyManager's call state: 0 when no call is on. */
	public static int getCallState() {
		Context context = RsContext.getInstance().context;
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
	}
}
