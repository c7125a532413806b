/*
 * Loads texture atlases through TextureAtlasLoadTask with a live Renderer. The tests check the
 * texture settings carried over, the rules for parsing frames, the DPI and extension options,
 * failure on a missing file, and requestAtlas before the renderer thread has built the atlas. load
 * starts a task and waits up to five seconds for its finish signal. It returns the same task so
 * its results can be read. RsContext is initialised with the Robolectric application before each
 * renderer is made.
 */
package rs.lib.yogl.atlas;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsContext;
import rs.lib.graphics.Renderer;
import rs.lib.graphics.TextureFrame;

@RunWith(RobolectricTestRunner.class)
public class TextureAtlasLoadTaskTest {
	private Renderer renderer;

	@Before
	public void setUp() {
		RsContext.init(RuntimeEnvironment.getApplication());
		renderer = new Renderer();
	}

	@After
	public void tearDown() {
		renderer.dispose();
	}

	private TextureAtlasLoadTask load(TextureAtlasLoadTask task) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// The listener is added before start, so a task that finishes quickly still releases the
		// latch.
		task.onFinishSignal.add(event -> latch.countDown());
		task.start();
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		return task;
	}

	@Test
	public void loadsTheAtlasOnTheRendererThread() throws Exception {
		TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "atlas/x");
		// Both values are expected to be copied onto the built texture. dpiId, when it is left
		// unset, comes out as -1.
		task.filtering = 2;
		task.hackScale = 0.5f;
		load(task);

		assertTrue(task.isSuccess());
		TextureAtlas atlas = task.getAtlas();
		assertNotNull(atlas.getTexture().getBitmap());
		assertEquals("atlas/x", atlas.getTexture().name);
		assertEquals(2, atlas.getTexture().filtering);
		assertEquals(0.5f, atlas.getTexture().hackScale, 0);
		assertEquals(-1, atlas.getTexture().dpiId);

		TextureFrame sun = atlas.getFrame("sun");
		// The resource names "sun" twice, and the frame from the later entry is kept, so y is 4.
		assertEquals("the later of two equal names wins", 4f, sun.y, 0);
		assertEquals(16f, sun.width, 0);
		// A pivot stays at 0 unless the frame gives both pivot values.
		assertEquals("empty pivots are not set", 0f, sun.pivotX, 0);
		TextureFrame moon = atlas.getFrame("moon");
		assertEquals(8f, moon.x, 0);
		assertEquals(8f, moon.height, 0);
		assertEquals("one pivot alone is not set", 0f, moon.pivotX, 0);
	}

	@Test
	public void dpiFolderGoesBeforeTheFileName() throws Exception {
		TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "atlas/d");
		// With dpiId 3 the file is looked up in a DPI folder placed before the file name, and the
		// id is carried onto the texture.
		task.dpiId = 3;
		load(task);
		assertTrue(task.isSuccess());
		assertEquals(3, task.getAtlas().getTexture().dpiId);
		assertNotNull(task.getAtlas().getFrame("sun"));
	}

	@Test
	public void loadsTheImageWithTheGivenExtension() throws Exception {
		TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "atlas/x");
		task.imageExtension = "jpg";
		load(task);
		assertTrue(task.isSuccess());
		assertNotNull(task.getAtlas().getTexture().getBitmap());
	}

	@Test
	public void missingFileEndsWithAnErrorAndNoAtlas() throws Exception {
		TextureAtlasLoadTask task = load(new TextureAtlasLoadTask(renderer, "atlas/none"));
		assertNotNull(task.getError());
		assertNull(task.getAtlas());
		// The reference is seeded with a non-null atlas. The later assertNull therefore shows that
		// requestAtlas called back with null, rather than never calling back at all.
		AtomicReference<TextureAtlas> given = new AtomicReference<>(new TextureAtlas(null, null));
		task.requestAtlas(given::set);
		assertNull(given.get());
	}

	@Test
	public void requestAtlasBuildsFromFinishedSubtasks() throws Exception {
		CountDownLatch block = new CountDownLatch(1);
		// This blocks the renderer thread on a latch, so the task's queued build cannot run until
		// block is released.
		renderer.getThreadController().runOrQueue(() -> {
			try {
				block.await();
			} catch (InterruptedException e) {
				// The interrupt flag is restored, because catching InterruptedException clears it.
				Thread.currentThread().interrupt();
			}
		});
		TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer, "atlas/x");
		CountDownLatch finished = new CountDownLatch(1);
		task.onFinishSignal.add(event -> finished.countDown());
		task.start();
		// Loading has finished on its subtasks, but the build still waits behind the blocker.
		assertNull("the renderer thread has not built it yet", task.getAtlas());

		AtomicReference<TextureAtlas> given = new AtomicReference<>();
		// requestAtlas builds the atlas from the finished subtasks on the calling thread and calls
		// back before returning, so given is set on the next line.
		task.requestAtlas(given::set);
		assertNotNull(given.get());
		assertSame(given.get(), task.getAtlas());
		assertNotNull(given.get().getFrame("moon"));

		// Releasing the blocker lets the queued build run. That build ends the task and keeps the
		// same atlas instance that requestAtlas returned.
		block.countDown();
		assertTrue("the queued build ends the task", finished.await(5, TimeUnit.SECONDS));
		assertTrue(task.isSuccess());
		assertSame(given.get(), task.getAtlas());
	}
}
