/*
 * Static helpers for the screen orientation, the navigation bar height and opening a URL with the
 * system's view handler.
 */
package rs.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import rs.lib.RsContext;

public class DisplayUtils {
	public static int getScreenOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/**
	 * The navigation bar's height in pixels, 0 when the system has none.
	 */
	public static float getNavigationBarSize(Context context) {
		Resources resources = context.getResources();
		// Looks the system dimension up by name; getIdentifier returns 0 when no such resource
		// exists.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from the application context, outside an activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RsContext.getInstance().context.startActivity(intent);
	}
}
