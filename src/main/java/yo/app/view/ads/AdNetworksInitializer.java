package yo.app.view.ads;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * Initializes the ad SDK on the first request.
 */
public class AdNetworksInitializer {
	private static boolean ourIsInitialized;

	public static void requestInit(Application application) {
		if (ourIsInitialized) return;
		ourIsInitialized = true;
		MobileAds.initialize(application);
	}
}
