// Stand-in for the AOSP DeskClock AlarmStateManager that the app bundles: only the intent that asks
// to change an alarm instance's state.
package com.android.deskclock.alarms;

import android.content.Context;
import android.content.Intent;

import com.android.deskclock.provider.AlarmInstance;

public class AlarmStateManager {
	public static final String CHANGE_STATE_ACTION = "change_state";
	public static final String ALARM_STATE_EXTRA = "intent.extra.alarm.state";

	/** The broadcast that moves instance to state (4 snoozed, 7 dismissed), tagged with tag. */
	public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, int state) {
		Intent intent = new Intent(CHANGE_STATE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(tag);
		intent.putExtra("_id", instance.mId);
		intent.putExtra(ALARM_STATE_EXTRA, state);
		return intent;
	}
}
