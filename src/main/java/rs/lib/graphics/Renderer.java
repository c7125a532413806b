package rs.lib.graphics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import rs.lib.thread.ThreadController;

/**
 * Stand-in for the GL renderer, which is not rebuilt here: it keeps only the renderer's thread.
 * That thread runs the events queued to its controller and the controller's pending runnables in
 * a loop until dispose().
 */
public class Renderer {
	private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
	private final RendererThreadController threadController = new RendererThreadController();
	private final Thread thread;
	private volatile boolean disposed;

	public Renderer() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "Renderer");
		threadController.setThread(thread);
		thread.start();
	}

	private void loop() {
		while (!disposed) {
			try {
				Runnable event = events.poll(10, TimeUnit.MILLISECONDS);
				while (event != null && !disposed) {
					event.run();
					event = events.poll();
				}
			} catch (InterruptedException e) {
				return;
			}
			if (!disposed) threadController.runPending();
		}
	}

	public ThreadController getThreadController() {
		return threadController;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		disposed = true;
		threadController.stop(true);
		try {
			if (Thread.currentThread() != thread) thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		threadController.dispose();
	}

	private class RendererThreadController extends ThreadController {
		@Override
		public void queueEvent(Runnable r) {
			events.add(r);
		}
	}
}
