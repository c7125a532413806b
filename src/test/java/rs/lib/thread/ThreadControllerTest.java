/*
 * Exercises the ThreadController that a fresh Renderer hands out: ordering of posted runnables,
 * removal of every queued copy, checks on which thread may call, behaviour after stop, one signal
 * dispatch per runPending call, and removal from the registry on dispose. Most checks run inside
 * onThread. onThread hops onto the controller's thread through runOrQueue and blocks the JUnit
 * thread on a latch, so calls that must come from that thread can be made there. Failures raised
 * on that thread are carried back to JUnit. Each test builds its own renderer, and tearDown
 * disposes it unless the test already did.
 */
package rs.lib.thread;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.event.EventListener;
import rs.lib.graphics.Renderer;

@RunWith(RobolectricTestRunner.class)
public class ThreadControllerTest {
	private final Renderer renderer = new Renderer();
	private final ThreadController controller = renderer.getThreadController();

	@After
	public void tearDown() {
		// The guard is needed because disposeUnregisters disposes the renderer itself.
		if (!renderer.isDisposed()) renderer.dispose();
	}

	/** Runs r on the controller's thread and waits for it. */
	private void onThread(Runnable r) throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		AtomicReference<Throwable> error = new AtomicReference<>();
		controller.runOrQueue(() -> {
			// Any Throwable is caught and stored, because an assertion failure on the controller
			// thread would otherwise never reach JUnit. The countDown comes after the catch, so
			// the latch is released even when r fails.
			try {
				r.run();
			} catch (Throwable e) {
				error.set(e);
			}
			latch.countDown();
		});
		// The five-second bound turns a stuck controller thread into a failed test instead of a
		// hang.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		if (error.get() != null) throw new AssertionError(error.get());
	}

	@Test
	public void postedRunnablesRunOnTheControllerThreadInDueOrder() throws Exception {
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		// 22 counts the twenty zero-delay runnables plus the two 60 ms ones.
		CountDownLatch latch = new CountDownLatch(22);
		onThread(() -> {
			// These two are posted first yet are expected last, so runnables run by due time, not
			// by posting order. The two with the same 60 ms delay keep their posting order, "late"
			// before "late2".
			controller.postDelayed(() -> { ran.add("late"); latch.countDown(); }, 60);
			controller.postDelayed(() -> { ran.add("late2"); latch.countDown(); }, 60);
			for (int i = 0; i < 20; i++) {
				String name = "" + i;
				controller.postDelayed(() -> {
					// If this fails, the runnable never counts down, and the await below times
					// out.
					assertSame(controller.getThread(), Thread.currentThread());
					ran.add(name);
					latch.countDown();
				}, 0);
			}
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 20; i++) expected.add("" + i);
		expected.add("late");
		expected.add("late2");
		assertEquals(expected, ran);
	}

	@Test
	public void removeCallbacksRemovesEveryCopy() throws Exception {
		List<String> ran = Collections.synchronizedList(new ArrayList<>());
		Runnable r = () -> ran.add("r");
		CountDownLatch latch = new CountDownLatch(1);
		onThread(() -> {
			// r is queued twice. "s" is due at 30 ms, after both of r's due times, so once "s" has
			// run, a copy of r that survived removeCallbacks would already be in the list.
			controller.postDelayed(r, 10);
			controller.postDelayed(r, 20);
			controller.postDelayed(() -> { ran.add("s"); latch.countDown(); }, 30);
			controller.removeCallbacks(r);
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(Collections.singletonList("s"), ran);
	}

	@Test
	public void threadRulesAndStop() throws Exception {
		AtomicReference<Thread> ranOn = new AtomicReference<>();
		CountDownLatch latch = new CountDownLatch(1);
		// Called from the JUnit thread, which is foreign, so the runnable is queued and runs on
		// the controller's thread.
		controller.runOrQueue(() -> { ranOn.set(Thread.currentThread()); latch.countDown(); });
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertSame(controller.getThread(), ranOn.get());
		onThread(() -> {
			// On its own thread runOrQueue runs the runnable at once, so ranOn is already null
			// when the call returns.
			controller.runOrQueue(() -> ranOn.set(null));
			assertNull("runs at once on its own thread", ranOn.get());
		});

		try {
			// postDelayed is expected to throw when called from a thread other than the
			// controller's.
			controller.postDelayed(() -> {}, 0);
			fail("postDelayed from a foreign thread");
		} catch (RuntimeException expected) {
		}
		try {
			// The renderer has already given the controller its thread, so a second setThread is
			// expected to throw.
			controller.setThread(new Thread());
			fail("setThread twice");
		} catch (RuntimeException expected) {
		}

		// After stop(true), postDelayed from a foreign thread no longer throws. runOrQueue then
		// runs the runnable at once on the caller's thread.
		controller.stop(true);
		controller.postDelayed(() -> {}, 1000);
		controller.runOrQueue(() -> ranOn.set(Thread.currentThread()));
		assertSame("stopped: runs at once on the caller's thread", Thread.currentThread(), ranOn.get());
	}

	@Test
	public void runPendingDispatchesTheSignalOncePerCall() throws Exception {
		AtomicInteger count = new AtomicInteger();
		controller.getSignal().add((EventListener) value -> count.incrementAndGet());
		onThread(() -> {
			// The count is read just before the two calls, so dispatches made earlier do not
			// affect the check.
			int before = count.get();
			controller.runPending();
			controller.runPending();
			assertEquals(before + 2, count.get());
		});
		try {
			// runPending is expected to throw off the controller's thread.
			controller.runPending();
			fail("runPending from a foreign thread");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void disposeUnregisters() {
		// The registry's static collection already holds the controller once the Renderer is
		// constructed.
		assertTrue(ThreadControllerRegistry.controllers.contains(controller));
		renderer.dispose();
		assertFalse(ThreadControllerRegistry.controllers.contains(controller));
	}
}
