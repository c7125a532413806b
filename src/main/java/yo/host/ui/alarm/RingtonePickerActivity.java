package yo.host.ui.alarm;

import android.net.Uri;

/**
 * The ringtone picker's values. APP_RINGTONE is the ringtone that means "the app's own sound".
 */
public class RingtonePickerActivity {
	public static final Uri APP_RINGTONE = Uri.parse("app://ringtone/default");
}
