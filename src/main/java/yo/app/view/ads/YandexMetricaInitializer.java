/*
 * Starts the AppMetrica analytics SDK for the whole application in init(), building its config
 * from an API key and turning on automatic activity tracking.
 */
package yo.app.view.ads;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class YandexMetricaInitializer {
	public void init(Application application) {
		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
		// Initializing the AppMetrica SDK.
		YandexMetrica.activate(application.getApplicationContext(), config);
		// Automatic tracking of user activity.
		YandexMetrica.enableActivityAutoTracking(application);
	}
}
