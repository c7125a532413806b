/*
 * Runs work on one owning thread. runOrQueue runs a Runnable at once when called on that thread or
 * after stop, and otherwise passes it to queueEvent. postDelayed keeps the parallel lists
 * runnables and times sorted by due time. runPending, called on the owning thread, runs every due
 * entry from the front and then dispatches signal. setThread must be called once before use and
 * registers the controller; dispose unregisters it.
 */
package rs.lib.thread;

import java.util.ArrayList;

import rs.lib.event.Signal;

public abstract class ThreadController implements IThreadController {
	private boolean stopped = false;
	/**
	 * Dispatched with null at the end of every runPending pass, so listeners get one tick per pass
	 * even when nothing was due.
	 */
	private Signal signal = new Signal<>();
	protected ThreadHelper helper = new ThreadHelper(this);
	/**
	 * runnables and times are parallel lists: index i in each describes the same entry, so every
	 * insert and remove touches both.
	 */
	protected ArrayList<Runnable> runnables = new ArrayList<Runnable>();
	protected ArrayList<Long> times = new ArrayList<Long>();
	private Thread thread;

	public ThreadController() {
	}
	
	public void dispose() {
		helper.dispose();
		times.clear();
		times = null;
		runnables.clear();
		runnables = null;
		thread = null;
		ThreadControllerRegistry.remove(this);
	}

	@Override
	public void runOrQueue(Runnable r) {
		if (stopped) {
			r.run();
			return;
		}
		if (getThread() == Thread.currentThread()) {
			r.run();
			return;
		}
		queueEvent(r);
	}

	@Override
	public void postDelayed(Runnable r, long delay) {
		// After stop, any thread may post; before that, only the owning thread may.
		if (Thread.currentThread() != thread && !stopped) throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
		long time = System.currentTimeMillis() + delay;
		// Keep the queue ordered by due time
		int count = times.size();
		int i = -1;
		for (int j = 0; j < count; j++) {
			if (time < times.get(j)) {
				i = j;
				break;
			}
		}
		if (i == -1) i = count;
		runnables.add(i, r);
		times.add(i, time);
	}

	@Override
	public void removeCallbacks(Runnable r) {
		// Returns quietly once dispose has nulled the lists.
		if (runnables == null) return;
		if (Thread.currentThread() != thread && !stopped) throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
		int i = 0;
		int count = 0;
		// Each pass removes the first remaining occurrence of r, so all copies go. The loop stops
		// after 1000 passes.
		while(count < 1000) {
			count++;
			i = runnables.indexOf(r);
			if (i == -1) return;
			runnables.remove(i);
			times.remove(i);
		}
		if (count == 1000) rs.lib.Log.error("removeCallbacks(), semms like an infinite loop");
	}
	
	public void runPending() {
		if (Thread.currentThread() != thread) throw new RuntimeException("Bad thread, thread=" + Thread.currentThread());
		// The size is read again on each pass, so an entry that r posts with delay 0 can still run
		// in this same pass.
		while (times.size() != 0) {
			long t = times.get(0);
			// Because the list is sorted, the first entry that is not yet due ends the pass.
			if (t > System.currentTimeMillis()) break;
			// The entry is removed before r runs, so r can re-post itself or call removeCallbacks
			// without meeting its own stale entry.
			times.remove(0);
			Runnable r = runnables.remove(0);
			r.run();
		}
		signal.dispatch(null);
	}
		
	@Override
	public Thread getThread() {
		return thread;
	}
	
	public void setThread(Thread thread) {
		// The thread can be set only once; setting it also registers the controller.
		if (this.thread != null) throw new RuntimeException("GLSurfaceViewThreadController.setThread(), thread is already set");
		this.thread = thread;
		ThreadControllerRegistry.add(this);
	}
	
	@Override
	public ThreadHelper getHelper() {
		return helper;
	}
	
	@Override
	public Signal getSignal() {
		return signal;
	}
	
	public synchronized void stop(boolean cancel) {
		stopped = true;		
	}

	@Override
	public synchronized boolean isStopped() {
		return stopped;
	}

	@Override
	public boolean isOnThreadOrStopped() {
		return isStopped() || thread == Thread.currentThread();
	}
}
