// Stand-in for the AOSP DeskClock alarm klaxon that the app bundles, under the name the code
// calls: plays an instance's ringtone (unless a call is on) and vibrates, until stopped.
package com.android.deskclock.alarms;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

public class a_2 {
	private static final long[] VIBRATE_PATTERN = {500, 500};
	private static Ringtone ourRingtone;
	private static Vibrator ourVibrator;

	public static void a(Context context, com.android.deskclock.provider.a_2 instance, boolean inCall) {
		a(context);
		// getRingtone gives null for a ringtone that can't be played.
		if (!inCall) ourRingtone = RingtoneManager.getRingtone(context, instance.i_3);
		if (ourRingtone != null) {
			ourRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			ourRingtone.play();
		}
		if (instance.h) {
			ourVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			ourVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	public static void a(Context context) {
		if (ourRingtone != null) ourRingtone.stop();
		if (ourVibrator != null) ourVibrator.cancel();
		ourRingtone = null;
		ourVibrator = null;
	}
}
