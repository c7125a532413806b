package yo.app.model.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import rs.lib.event.Signal;
import rs.lib.locale.Strings;

/**
 * A ringing alarm's session in the model. It ends with result 1 (snooze) or 2 (dismiss) and
 * dispatches onFinish on the model thread. The in-landscape alarm UI is renderer work and is not
 * rebuilt: here the choice is a plain dialog with Snooze and Dismiss.
 */
public class AlarmSession {
	public Signal onFinish = new Signal<>();
	public int result = 0;
	private final Activity activity;
	private final Handler thread;
	private AlertDialog dialog;
	private boolean running;

	public AlarmSession(Activity activity, Handler thread) {
		this.activity = activity;
		this.thread = thread;
	}

	public void start() {
		running = true;
		result = 0;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new AlertDialog.Builder(activity)
						.setTitle(Strings.get("Alarm"))
						.setCancelable(false)
						.setNegativeButton(Strings.get("Snooze"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								finish(1);
							}
						})
						.setPositiveButton(Strings.get("Dismiss"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								finish(2);
							}
						})
						.show();
			}
		});
	}

	private void finish(final int value) {
		thread.post(new Runnable() {
			@Override
			public void run() {
				if (!running) return;
				running = false;
				result = value;
				onFinish.dispatch(null);
			}
		});
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		running = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) dialog.dismiss();
			}
		});
	}
}
