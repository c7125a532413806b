package rs.lib.thread;

import rs.lib.event.Signal;

public interface IThreadController {
	void runOrQueue(Runnable r);
	/**
	 * Hands r to the controller's thread, to run there soon.
	 */
	void queueEvent(Runnable r);
	void postDelayed(Runnable r, long delay);
	void removeCallbacks(Runnable r);
	Thread getThread();
	ThreadHelper getHelper();
	Signal getSignal();
	boolean isStopped();
	boolean isOnThreadOrStopped();
}
