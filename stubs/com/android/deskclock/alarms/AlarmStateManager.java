// Stand-in for the AOSP DeskClock AlarmStateManager that the app bundles, under the name the code
// calls: only the intent that asks to change an alarm instance's state.
package com.android.deskclock.alarms;

import android.content.Context;
import android.content.Intent;

import com.android.deskclock.provider.a_2;

public class AlarmStateManager {
	public static final String CHANGE_STATE_ACTION = "change_state";
	public static final String ALARM_STATE_EXTRA = "intent.extra.alarm.state";

	/** The broadcast that moves instance to state (4 snoozed, 7 dismissed), tagged with tag. */
	public static Intent a(Context context, String tag, a_2 instance, int state) {
		Intent intent = new Intent(CHANGE_STATE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(tag);
		intent.putExtra("_id", instance.id);
		intent.putExtra(ALARM_STATE_EXTRA, state);
		return intent;
	}
}
