package yo.alarm;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * The app's own alarm sound, which is the system's default alarm sound, with vibration.
 */
public class AppAlarmProgram extends AlarmProgram {
	private static final long[] VIBRATE_PATTERN = {500, 500};
	private final Context context;
	private Ringtone ringtone;
	private Vibrator vibrator;

	public AppAlarmProgram(Context context) {
		this.context = context;
	}

	@Override
	public void start() {
		// getRingtone gives null for a ringtone that can't be played.
		if (!hapticsOnly) ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
			ringtone.play();
		}
		if (vibrate || hapticsOnly) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	@Override
	public void stop() {
		if (ringtone != null) ringtone.stop();
		if (vibrator != null) vibrator.cancel();
		ringtone = null;
		vibrator = null;
	}
}
