/*
 * Checks how MainActivity is started and how long it lives. The launcher proxy forwards a launch
 * to MainActivity with fixed flags and the extras copied over. MainActivity hosts HostActivity in
 * the dock container and forwards configuration changes. A recreated activity does not add a
 * second fragment, and only one instance lives at a time. Resume and pause each fire once, and
 * back finishes the activity while paused. main records every controller it builds so tearDown can
 * destroy them. Tests that destroy a controller themselves take it out of the list first. launch
 * is shared with other tests in this package.
 */
package yo.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import yo.app.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> controller : controllers) controller.pause().stop().destroy();
	}

	private ActivityController<MainActivity> main(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		controllers.add(controller);
		return controller;
	}

	/** Starts the launcher with intent and returns the MainActivity intent it started. */
	static Intent launch(Intent intent) {
		// setup runs the proxy through create, start and resume, and the intent it started is read
		// from its shadow.
		MainProxyActivity proxy = Robolectric.buildActivity(MainProxyActivity.class, intent).setup().get();
		return shadowOf(proxy).getNextStartedActivity();
	}

	@Test
	public void launcherStartsMainActivityWhichHostsHostActivityInDock() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("id", "x");
		Intent started = launch(intent);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The flags must equal exactly CLEAR_TOP | SINGLE_TOP, with no others set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("x", started.getStringExtra("id"));

		MainActivity activity = main(started).setup().get();
		assertFalse(activity.isFinishing());
		// HostActivity is the fragment in the dock container, and its content view is the dock's
		// first child.
		HostActivity host = (HostActivity) activity.getFragmentManager().findFragmentById(R.id.dock);
		assertSame(host, activity.getFragment());
		assertNotNull(host.getContentView().findViewById(R.id.ads_container));
		assertNotNull(host.getContentView().findViewById(R.id.ads_remove_text));
		assertSame(host.getContentView(), ((android.view.ViewGroup) activity.findViewById(R.id.dock)).getChildAt(0));

		List<Object> events = new ArrayList<>();
		activity.configurationSignal.add(events::add);
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The change goes through the controller, so the activity's configurationSignal receives a
		// ConfigurationEvent with the new orientation.
		controllers.get(0).configurationChange(configuration);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, ((ConfigurationEvent) events.get(0)).configuration.orientation);
	}

	@Test
	public void aRecreatedActivityKeepsTheRestoredHostActivity() {
		// After recreate, exactly one fragment sits in the dock. The restored HostActivity is
		// kept, and no new one is added beside it.
		ActivityController<MainActivity> controller = main(new Intent()).setup().recreate();
		android.app.FragmentManager fragments = controller.get().getFragmentManager();
		List<android.app.Fragment> inDock = new ArrayList<>();
		for (android.app.Fragment fragment : fragments.getFragments()) {
			if (fragment.getId() == R.id.dock) inDock.add(fragment);
		}
		assertEquals(1, inDock.size());
		assertTrue(inDock.get(0) instanceof HostActivity);
		assertSame(inDock.get(0), controller.get().getFragment());
	}

	@Test
	public void aSecondInstanceFinishesWhileTheAcceptedOneLives() {
		MainActivity first = main(new Intent()).setup().get();
		// A second instance built while the first lives finishes during create and gets no
		// fragment.
		ActivityController<MainActivity> duplicate = main(new Intent()).create();
		assertTrue(duplicate.get().isFinishing());
		assertNull(duplicate.get().getFragment());
		controllers.remove(duplicate);
		duplicate.destroy();
		// Destroying the duplicate does not free the place: the next instance also finishes while
		// the first lives.
		assertTrue("a destroyed duplicate does not free the place", main(new Intent()).create().get().isFinishing());
		assertFalse(first.isFinishing());

		// Only when the accepted instance is destroyed can a new one start without finishing.
		controllers.get(0).pause().stop().destroy();
		controllers.clear();
		assertFalse(main(new Intent()).setup().get().isFinishing());
	}

	@Test
	public void resumeAndPauseDispatchOnceEach() {
		ActivityController<MainActivity> controller = main(new Intent()).setup();
		List<Object> resumes = new ArrayList<>();
		List<Object> pauses = new ArrayList<>();
		controller.get().resumeSignal.add(resumes::add);
		controller.get().pauseSignal.add(pauses::add);
		// A direct onResume on an activity that is already resumed fires no resume event. A pause,
		// then a resume, give one event each.
		controller.get().onResume();
		assertEquals("no second resume without a pause", 0, resumes.size());
		controller.pause();
		assertEquals(1, pauses.size());
		controller.resume();
		assertEquals(1, resumes.size());
	}

	@Test
	public void backWhilePausedFinishes() {
		// Back pressed while paused still finishes the activity.
		ActivityController<MainActivity> controller = main(new Intent()).setup().pause();
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}
}
