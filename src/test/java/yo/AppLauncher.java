/*
 * Drives the launch in two steps: the proxy is built with a launcher intent, and the intent it
 * started is fed unchanged into MainActivity. The main looper is then drained so work posted
 * during setup has run. What the screen holds is then written to standard output: the visible view
 * tree depth-first, the titles of the options menu, and any dialog still showing. Last, the decor
 * view is drawn into an ARGB bitmap saved as a PNG. Native graphics mode and the fixed qualifiers
 * make the drawing a real rendering at a known size and density.
 */
package yo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import yo.activity.MainActivity;
import yo.activity.MainProxyActivity;

/**
 * Starts the app as its launcher does, under Robolectric: MainProxyActivity, then the MainActivity
 * it starts. Prints what the main screen shows and saves a picture of it.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainProxyActivity proxy = Robolectric.buildActivity(MainProxyActivity.class, launch).setup().get();
		// getNextStartedActivity returns the intent the proxy started, which is the one
		// MainActivity is built with.
		Intent intent = shadowOf(proxy).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Messages posted while the activity was set up run here, so the output shows the settled
		// screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Main screen (" + activity.getTitle() + "):");
		print(decor, "  ");
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill. The popup is
		// never shown.
		android.view.Menu menu = new android.widget.PopupMenu(activity, decor).getMenu();
		activity.onCreateOptionsMenu(menu);
		System.out.print("Options menu:");
		for (int i = 0; i < menu.size(); i++) System.out.print(" [" + menu.getItem(i).getTitle() + "]");
		System.out.println();
		// The latest dialog may already be dismissed, so it is printed only while it still shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Open dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}

		// The bitmap takes the decor's laid-out size, which needs the layout done during setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: " + file);
	}

	private static void print(View view, String indent) {
		// Views that are invisible or gone are skipped along with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		// Only views with an id get a resource entry name. View.NO_ID is left out instead of being
		// looked up.
		String id = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Each level of children is indented two more spaces than its parent.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}
}
