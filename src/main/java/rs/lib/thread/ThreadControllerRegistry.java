/*
 * A process-wide list of thread controllers; add and remove lock on the class so threads can
 * register concurrently.
 */
package rs.lib.thread;

import java.util.ArrayList;

/**
 * The thread controllers whose thread is set.
 */
public class ThreadControllerRegistry {
	static final ArrayList<IThreadController> controllers = new ArrayList<>();

	public static synchronized void add(IThreadController controller) {
		controllers.add(controller);
	}

	public static synchronized void remove(IThreadController controller) {
		controllers.remove(controller);
	}
}
