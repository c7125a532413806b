// Stand-in for the AOSP DeskClock AlarmKlaxon that the app bundles: plays an instance's ringtone
// (unless a call is on) and vibrates, until stopped.
package com.android.deskclock.alarms;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.android.deskclock.provider.AlarmInstance;

public class AlarmKlaxon {
	private static final long[] VIBRATE_PATTERN = {500, 500};
	private static Ringtone ourRingtone;
	private static Vibrator ourVibrator;

	public static void start(Context context, AlarmInstance instance, boolean inCall) {
		stop(context);
		// getRingtone gives null for a ringtone that can't be played.
		if (!inCall) ourRingtone = RingtoneManager.getRingtone(context, instance.mRingtone);
		if (ourRingtone != null) {
			ourRingtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			ourRingtone.play();
		}
		if (instance.mVibrate) {
			ourVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			ourVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	public static void stop(Context context) {
		if (ourRingtone != null) ourRingtone.stop();
		if (ourVibrator != null) ourVibrator.cancel();
		ourRingtone = null;
		ourVibrator = null;
	}
}
