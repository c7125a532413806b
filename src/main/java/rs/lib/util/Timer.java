/*
 * Runs by reposting one Runnable on the creating thread's Looper; start() resets the count, stop()
 * removes the pending post, and dispose() also drops the listeners.
 */
package rs.lib.util;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Signal;

/**
 * Dispatches onTick every delay milliseconds on the Looper of the thread that created it, at most
 * repeatCount times (0 repeats until stopped).
 */
public class Timer {
	public Signal onTick = new Signal<>();
	/**
	 * Looper.myLooper() is null on a thread without a looper, so the Timer has to be created on a
	 * looper thread.
	 */
	private final Handler handler = new Handler(Looper.myLooper());
	private final long delay;
	private final int repeatCount;
	private int tickCount;
	private boolean running;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			// With repeatCount 3, ticks 1 and 2 repost and tick 3 stops; the next tick is posted
			// before dispatch, so a listener that calls stop() removes it.
			boolean last = repeatCount != 0 && tickCount >= repeatCount;
			if (last) {
				running = false;
			} else {
				handler.postDelayed(this, delay);
			}
			onTick.dispatch(null);
		}
	};

	public Timer(long delay) {
		this(delay, 0);
	}

	public Timer(long delay, int repeatCount) {
		this.delay = delay;
		this.repeatCount = repeatCount;
	}

	public void start() {
		if (running) return;
		running = true;
		tickCount = 0;
		handler.postDelayed(tick, delay);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void dispose() {
		stop();
		onTick.removeAll();
	}
}
