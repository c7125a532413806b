/*
 * Runs an alarm that rings inside the host activity. handleIntent loads the AlarmInstance named by
 * the intent's "_id" extra. It starts that alarm's sound on the UI thread and starts the model's
 * AlarmSession on the app thread; the session's result later snoozes or dismisses the alarm. Sound
 * comes either from an AppAlarmProgram or from AlarmKlaxon, and isAlarmRinging with myAlarmProgram
 * records which one to stop. Snooze and dismiss broadcast a state-change intent and clear
 * myAlarmInstance, and the other entry points check that field. A one-shot timer releases the
 * activity's wake lock once the screen-off timeout has passed since the host started.
 */
package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.android.deskclock.alarms.AlarmKlaxon;
import com.android.deskclock.alarms.AlarmService;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import java.util.concurrent.TimeUnit;

import rs.lib.Log;
import rs.lib.RsContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.alarm.AlarmProgram;
import yo.alarm.AppAlarmProgram;
import yo.app.AppActivityHost;
import yo.app.model.alarm.AlarmSession;
import yo.host.HostApp;
import yo.host.ui.alarm.RingtonePickerActivity;

public class AlarmController {
    private final HostActivity host;
    /**
     * Screen-off timeout in milliseconds, read from system settings in the constructor.
     */
    private long screenOffTimeout;
    private AlarmProgram myAlarmProgram;
    private AlarmInstance myAlarmInstance;
    private rs.lib.util.Timer myTimeoutTimer;
    /**
     * Removes itself from onFinish before acting, so each session result is handled once. It then
     * moves to the UI thread before touching the activity.
     */
    private EventListener myProgramListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            onProgramEvent((Event)event);
        }

        public void onProgramEvent(Event e) {
            AlarmSession program = getAppModel().getModel().controller.getAlarmSession();
            program.onFinish.remove(myProgramListener);
            final int mode = program.result;
            getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Ignores the result if the host is gone or the alarm was already snoozed or
                // dismissed, for example by silenceAlarm.
                if (host.isDisposed()) return;
                if (myAlarmInstance == null) {
                    return;
                }
                // 1 - snooze, 2 - dismiss
                if (mode == 1) {
                    snoozeAlarm();
                    getMainActivity().finish();
                } else if (mode == 2) {
                    dismissAlarm();
                }
                }
            });

        }
    };
    private EventListener myTimeoutListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            onTimeoutEvent((Event)event);
        }

        public void onTimeoutEvent(Event e)
        {
            // A tick that arrives after cancelTimeout has cleared the timer is dropped.
            if (myTimeoutTimer == null) return;
            cancelTimeout();
            if (getMainActivity().hasWakeLock()) {
                // Measures elapsed time from the host's start. With a 60000 ms timeout, 45000 ms
                // played reschedules for 15000 ms, while 70000 ms played releases the lock at
                // once.
                long playTime = System.currentTimeMillis() - host.getStartTime();
                if (playTime >= screenOffTimeout) {
                    getMainActivity().releaseWakeLock();
                    return;
                }
                scheduleTimeout(screenOffTimeout - playTime);
            }
        }

    };
    private boolean isAlarmRinging = false;

    public AlarmController(HostActivity host)
    {
        this.host = host;
        // getLong returns the -1 default when the setting is absent, and that case falls back to
        // one minute below.
        screenOffTimeout = Settings.System.getLong(getMainActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        if (screenOffTimeout == -1) {
            screenOffTimeout = TimeUnit.MINUTES.toMillis(1);
        }
    }

    public void stopProgram()
    {
        // Stops only sound played by an AppAlarmProgram, and only while an alarm instance is
        // current; Klaxon sound is not touched here.
        if (myAlarmInstance == null) return;
        if (myAlarmProgram != null && isAlarmRinging) {
            myAlarmProgram.stop();
            myAlarmProgram = null;
        }
    }

    public void handleIntent(Intent intent) {
        // Precondition: the host app model must be loaded before an alarm intent is handled.
        if (!HostApp.getInstance().isLoaded()) throw new IllegalStateException("HostModel is not loaded yet");
        if (!intent.hasExtra("_id")) {
            Log.info("handleAlarmIntent(), alarm intent has NO alarm instance id");
            return;
        }

        long alarmInstanceId = intent.getLongExtra("_id", -1L);
        Log.info("handleAlarmIntent(), myAlarmInstance=" + myAlarmInstance + ", alarmInstanceId=" + alarmInstanceId);
        // Looks the instance up through the content resolver; a null result means neither the
        // sound nor the session is started.
        myAlarmInstance = AlarmInstance.getInstance(getMainActivity().getContentResolver(), alarmInstanceId);
        if (myAlarmInstance == null) return;
        getMainActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                startAlarm(myAlarmInstance);
            }
        });
        // The finish listener is added before start() on the same posted task, so the session
        // cannot finish unobserved.
        getAppModel().thread.post(new Runnable(){
                              @Override
                              public void run() {
                                  if (host.isDisposed()) return;
                                  AlarmSession program = getAppModel().getModel().controller.getAlarmSession();
                                  program.onFinish.add(myProgramListener);
                                  program.start();
                              }
                          });
    }

    public void onPause() {
        cancelTimeout();
    }

    /**
     * Snoozes first, which clears myAlarmInstance, and then cancels any running session. If that
     * cancel raises onFinish, the listener finds no instance and returns.
     */
    public void silenceAlarm()
    {
        if (getMainActivity().hasWakeLock()) {
            getMainActivity().releaseWakeLock();
        }
        if (myAlarmInstance != null) {
            snoozeAlarm();
            getAppModel().thread.post(new Runnable(){
                              @Override
                              public void run() {
                                  if (host.isDisposed()) return;
                                  AlarmSession program = getAppModel().getModel().controller.getAlarmSession();
                                  if (program.isRunning()) {
                                      program.cancel();
                                  }
                              }
                          });
        }
    }

    private void dismissAlarm() {
        Log.info("dismissAlarm()");
        stopAlarmSound();
        // The intent is built before myAlarmInstance is cleared because it needs the instance.
        Intent newIntent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "DISMISS_TAG", myAlarmInstance, 7);
        myAlarmInstance = null;
        getMainActivity().sendBroadcast(newIntent);
        // Unlike snooze, dismiss keeps the wake lock and only arranges for it to be released after
        // the screen-off timeout.
        if (getMainActivity().hasWakeLock()) {
            scheduleTimeout(screenOffTimeout);
        }
    }

    private void scheduleTimeout(long millis)
    {
        // Cancelling first keeps at most one timeout timer alive.
        cancelTimeout();
        myTimeoutTimer = new rs.lib.util.Timer(millis, 1);
        myTimeoutTimer.onTick.add(myTimeoutListener);
        myTimeoutTimer.start();
    }

    private void cancelTimeout()
    {
        if (myTimeoutTimer == null) return;
        myTimeoutTimer.stop();
        myTimeoutTimer.onTick.remove(myTimeoutListener);
        myTimeoutTimer = null;
    }

    private void snoozeAlarm() {
        Log.info("snoozeAlarm()");
        // Snooze releases the wake lock at once instead of scheduling a timeout.
        if (getMainActivity().hasWakeLock()) {
            getMainActivity().releaseWakeLock();
        }
        stopAlarmSound();
        Intent newIntent = AlarmStateManager.createStateChangeIntent(getMainActivity().getApplicationContext(), "SNOOZE_TAG", myAlarmInstance, 4);
        myAlarmInstance = null;
        getMainActivity().sendBroadcast(newIntent);
    }

    private void startAlarm(AlarmInstance alarmInstance)
    {
        Bundle b = new Bundle();
        b.putString("action", "ring");
        RsContext.getInstance().analytics.logEvent("alarmClock", b);

        // Any nonzero call state makes the alarm start with haptics only.
        boolean startHapticsOnly = AlarmService.getCallState() != 0;
        // Calling equals on the constant sends a null ringtone down the Klaxon path.
        if (RingtonePickerActivity.APP_RINGTONE.equals(alarmInstance.mRingtone)) {
            // Stops a previous program before replacing it, so two programs never play together.
            if (myAlarmProgram != null) myAlarmProgram.stop();
            myAlarmProgram = new AppAlarmProgram(getAppModel().getAlarmContext());
            myAlarmProgram.hapticsOnly = startHapticsOnly;
            myAlarmProgram.vibrate = alarmInstance.mVibrate;
            myAlarmProgram.start();
        }
        else
        {
            AlarmKlaxon.start(getMainActivity().getApplicationContext(), alarmInstance, startHapticsOnly);
        }
        // Set on both paths, so that stopAlarmSound knows there is sound to stop.
        isAlarmRinging = true;
    }

    private void stopAlarmSound() {
        Log.info("stopAlarmSound(), myIsAlarmRinging=" + isAlarmRinging + ", myAlarmProgram=" + myAlarmProgram);
        // When nothing is ringing, repeated calls do nothing.
        if (!isAlarmRinging) return;
        isAlarmRinging = false;
        // Exactly one source is stopped: the program if one exists, otherwise the Klaxon.
        if (myAlarmProgram != null) {
            myAlarmProgram.stop();
            myAlarmProgram = null;
            return;
        }
        AlarmKlaxon.stop(getMainActivity().getApplicationContext());
    }


    private MainActivity getMainActivity()
    {
        // Assumes the host's activity is a MainActivity; any other type fails the cast.
        return (MainActivity) host.getActivity();
    }

    private AppActivityHost getAppModel()
    {
        return host.getApp();
    }
}
