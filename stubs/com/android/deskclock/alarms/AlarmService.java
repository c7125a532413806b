// Stand-in for the AOSP DeskClock AlarmService that the app bundles, under the name the code
// calls: only the current call state, read from the telephony service.
package com.android.deskclock.alarms;

import android.content.Context;
import android.telephony.TelephonyManager;

import rs.lib.RsContext;

public class AlarmService {
	/** TelephonyManager's call state: 0 when no call is on. */
	public static int b() {
		Context context = RsContext.getInstance().context;
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
	}
}
