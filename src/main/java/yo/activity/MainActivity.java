/*
 * Host activity that lets only one live instance run: doBeforeCreate uses a static flag, the
 * task-root check and the brought-to-front intent flag to finish duplicates early. It creates a
 * TvRootFragment on TV devices and a HostActivity otherwise, and forwards intents, focus,
 * post-resume and back presses to that root fragment. Pause, resume and configuration changes are
 * published through signals. On request it also turns the screen on and keeps it on with window
 * flags and a full wake lock.
 */
package yo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import rs.lib.DeviceInfo;
import yo.app.free.R;
import yo.host.HostApp;
import yo.lib.android.BaseActivity;
import yo.tv.TvRootFragment;

public class MainActivity extends BaseActivity {
	/**
	 * Static, so it is shared by all instances; it is true while no instance is live, and starting
	 * true lets the first creation proceed.
	 */
	private static boolean ourIsDestroyed = true;
	public rs.lib.event.Signal configurationSignal = new rs.lib.event.Signal<>();
	public rs.lib.event.Signal pauseSignal = new rs.lib.event.Signal<>();
	public rs.lib.event.Signal resumeSignal = new rs.lib.event.Signal<>();
	/**
	 * Starts true so that the first onResume dispatches resumeSignal.
	 */
	private boolean paused = true;
	private boolean destroyed;
	private boolean finishing;
	private PowerManager.WakeLock wakeLock;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public MainActivity() {
		super(HostApp.getInstance().launchTask, R.id.dock);
	}

	@Override
	protected void doBeforeCreate(Bundle savedInstanceState) {
		boolean isTaskRoot = isTaskRoot();
		boolean isBroughtToFront = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
		// Creation proceeds only if no instance is live and the activity is either the task root
		// or not brought to front. For example, ourIsDestroyed true, isTaskRoot false and brought
		// to front true gives finishDuplicate true, so the activity finishes.
		boolean finishDuplicate = !(ourIsDestroyed && (isTaskRoot || !isBroughtToFront));
		String info = String.format("isTaskRoot=%b,isBroughtToFront=%b,ourIsDestroyed=%b", isTaskRoot, isBroughtToFront, ourIsDestroyed);
		rs.lib.Log.info("MainActivity.doBeforeCreate() " + info);
		if (finishDuplicate) {
			// Marks this instance as a duplicate, so its doDestroy leaves ourIsDestroyed false for
			// the instance that is still live.
			finishing = true;
			finish();
			return;
		}
		ourIsDestroyed = false;
	}

	@Override
	protected void doCreate(Bundle bundle) {
		setContentView(R.layout.main_activity);
	}

	@Override
	protected Fragment doCreateFragment(Bundle savedInstanceState) {
		RootFragment fragment;
		if (DeviceInfo.isTv) {
			fragment = new TvRootFragment();
			// The TV theme is applied together with the TV root fragment.
			setTheme(R.style.YoTvTheme);
		} else {
			fragment = new HostActivity();
		}
		return fragment;
	}

	@Override
	protected void doDestroy() {
		rs.lib.Log.info("MainActivity.onDestroy()");
		destroyed = true;
		if (!finishing) {
			ourIsDestroyed = true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent that arrives while the root fragment is missing or detached is dropped.
		if (getRootFragment() == null || getRootFragment().getActivity() == null) return;
		getRootFragment().handleNewIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		pauseSignal.dispatch(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A second onResume without a pause in between dispatches nothing.
		if (!paused) return;
		paused = false;
		resumeSignal.dispatch(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		rs.lib.Log.info("MainActivity.onRestart()");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (getRootFragment() != null) {
			getRootFragment().onWindowFocus(hasFocus);
		}
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
		if (getRootFragment() != null) {
			getRootFragment().onPostResume();
		}
	}

	@Override
	public void onBackPressed() {
		if (getRootFragment() == null) return;
		if (getRootFragment().handleBackPressed()) return;
		// When the fragment does not consume the press and the activity is paused, it finishes
		// directly instead of using the default back handling.
		if (paused) {
			finish();
			return;
		}
		super.onBackPressed();
	}
	
	private RootFragment getRootFragment() {
		// After doDestroy no root fragment is returned, so late callbacks do nothing.
		if (destroyed) {
			return null;
		}
		return (RootFragment) getFragment();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationSignal.dispatch(new ConfigurationEvent(newConfig));
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void acquireWakeLock() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		rs.lib.Log.info("acquireWakeLock(): creating wake lock ...");
		// A new lock is created on every call and stored in wakeLock, whose presence is what
		// hasWakeLock reports.
		wakeLock = pm.newWakeLock(
				(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
				getClass().getSimpleName());
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		rs.lib.Log.info("releaseAlarmWakeLock()");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// The field is cleared only when the lock was held, so hasWakeLock stays true otherwise.
		if (wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	public boolean hasWakeLock() {
		return wakeLock != null;
	}
}
