/*
 * Holds a thread controller reference until dispose() clears it.
 */
package rs.lib.thread;

public class ThreadHelper {
	private IThreadController controller;

	public ThreadHelper(IThreadController controller) {
		this.controller = controller;
	}

	public void dispose() {
		controller = null;
	}
}
