/*
 * Builds the model's controller around one alarm session that is bound to the activity and to the
 * model-thread handler, where the session posts its finish results.
 */
package yo.app.model;

import android.app.Activity;
import android.os.Handler;

import yo.app.model.alarm.AlarmSession;

/**
 * The app's model, which lives on the model thread.
 */
public class AppModel {
	public final Controller controller;

	public AppModel(Activity activity, Handler thread) {
		controller = new Controller(new AlarmSession(activity, thread));
	}

	public static class Controller {
		private final AlarmSession alarmSession;

		Controller(AlarmSession alarmSession) {
			this.alarmSession = alarmSession;
		}

		public AlarmSession getAlarmSession() {
			return alarmSession;
		}
	}
}
