/*
 * Robolectric tests for UnitsSettingsActivity, opened through the main screen's Units menu entry.
 * rows reads each preference row through the list adapter, and pick taps a row and chooses an
 * entry in the dialog it opens. The tests check that picking a system changes the displayed units
 * at once but selects the system only on pause, that an edit produces a custom system, and that
 * this system survives a reload.
 */
package yo.host.ui.options;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.lib.unit.UnitSystem;
import rs.lib.unit.UnitSystems;
import yo.activity.MainActivity;
import yo.app.free.R;

@RunWith(RobolectricTestRunner.class)
public class UnitsSettingsActivityTest {
	/**
	 * open inserts each Units screen at index 0, so tearDown destroys it before its main screen,
	 * and get(0) is always the latest Units screen.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
	}

	/** Opens the screen from the main screen's Units menu entry. */
	private UnitsSettingsActivity open() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		controllers.add(main);
		// onCreateOptionsMenu fills a RoboMenu, and the Units item is passed straight to
		// onMenuItemSelected. The intent it starts is then checked to name UnitsSettingsActivity.
		RoboMenu menu = new RoboMenu(main.get());
		main.get().onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.units);
		assertEquals("Units", item.getTitle());
		main.get().onMenuItemSelected(0, item);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UnitsSettingsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<UnitsSettingsActivity> controller = Robolectric.buildActivity(UnitsSettingsActivity.class, intent).setup();
		controllers.add(0, controller);
		return controller.get();
	}

	/** The rows: "title|summary", a category only "title". */
	private static String rows(UnitsSettingsActivity activity) {
		// The fragment's view is used as the list of preference rows.
		ListView list = (ListView) activity.getFragment().getView();
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView builds a fresh row for each position. The summary is added only
			// when visible, so a category reads "Units, " and a value row reads "Wind|km/h, ".
			View row = list.getAdapter().getView(i, null, list);
			TextView summary = row.findViewById(android.R.id.text2);
			result.append(((TextView) row.findViewById(android.R.id.text1)).getText())
					.append(summary.getVisibility() == View.VISIBLE ? "|" + summary.getText() : "").append(", ");
		}
		return result.toString();
	}

	/** Taps row and picks item of the dialog it opens. */
	private static String pick(UnitsSettingsActivity activity, int row, int item) {
		ListView list = (ListView) activity.getFragment().getView();
		// The click reaches the row only as a position. Idling lets the dialog appear, and its
		// entries are joined with trailing spaces before one is picked.
		list.performItemClick(null, row, 0);
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String items = "";
		for (int i = 0; i < dialog.getListView().getCount(); i++) items += dialog.getListView().getItemAtPosition(i) + " ";
		dialog.getListView().performItemClick(null, item, 0);
		return items;
	}

	@Test
	public void unitsEntryOpensTheScreenWithTheSelectedSystem() {
		UnitsSettingsActivity activity = open();
		assertEquals("Units", activity.getTitle());
		assertEquals("Unit system|Metric, Units, Temperature|°C, Wind|km/h, Pressure|hPa, Distance|km, Rain|mm, Display pressure for|Sea level, ", rows(activity));
	}

	@Test
	public void pickingASystemShowsItsUnitsAndPauseSelectsIt() {
		UnitsSettingsActivity activity = open();
		// Entry 4 is Russia. Its units show at once, but the selected system stays metric until
		// the screen pauses.
		assertEquals("US Metric UK Finland Russia ", pick(activity, 0, 4));
		assertEquals("Unit system|Russia, Units, Temperature|°C, Wind|m/s, Pressure|mm Hg, Distance|km, Rain|mm, Display pressure for|Location level, ", rows(activity));
		assertEquals("metric", UnitSystems.getInstance().getSelected().getId());
		controllers.get(0).pause();
		assertEquals("russia", UnitSystems.getInstance().getSelected().getId());
	}

	@Test
	public void editsMakeACustomSystemFromTheShownUnitsThatIsKept() {
		UnitsSettingsActivity activity = open();
		// Rows are counted with the category included: 0 system, 2 temperature and 7 pressure
		// level. After US is chosen, °C and Location level differ from US, which makes the system
		// Custom.
		pick(activity, 0, 0);
		assertEquals("°C °F ", pick(activity, 2, 0));
		assertEquals("Sea level Location level ", pick(activity, 7, 1));
		String shown = "Unit system|Custom, Units, Temperature|°C, Wind|mph, Pressure|inHg, Distance|miles, Rain|in, Display pressure for|Location level, ";
		assertEquals(shown, rows(activity));
		// The edits leave the stored US system itself unchanged at f and sea.
		UnitSystem us = UnitSystems.getInstance().get("us");
		assertEquals("f", us.getUnit("temperature"));
		assertEquals("sea", us.getPressureLevel());

		// Pausing in tearDown saves the choice. The list is cleared so that the fresh open() below
		// is not torn down twice, and the reload from storage is expected to bring back the custom
		// system with the same rows.
		tearDown();
		controllers.clear();
		UnitSystems.getInstance().load(RuntimeEnvironment.getApplication());
		assertEquals("custom", UnitSystems.getInstance().getSelected().getId());
		assertEquals(shown, rows(open()));
	}
}
