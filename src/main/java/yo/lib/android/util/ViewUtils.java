/*
 * Converts between pixels and dp using the display density: for example, a 48px dimension at
 * density 2.0 gives 24dp, and 4dp gives 8px.
 */
package yo.lib.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtils {
	/**
	 * A dimension resource in dp.
	 */
	public static int getDimensionDp(Context context, int id) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.round(context.getResources().getDimension(id) / metrics.density);
	}

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
