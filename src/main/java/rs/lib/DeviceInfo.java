/*
 * Holds static device facts that init() reads from the context's resource configuration; until
 * init runs, isTv and smallScreen stay false.
 */
package rs.lib;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceInfo {
	/**
	 * Folder names of the densities, indexed by a texture's dpiId.
	 */
	public static final String[] dpiDirNames = {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};
	public static boolean isTv = false;
	public static boolean smallScreen = false;

	public static void init(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// The mask keeps only the UI mode type bits, so night-mode bits don't change the TV check.
		isTv = (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
		smallScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
