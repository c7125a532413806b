package yo.host.model;

import yo.lib.model.location.LocationManager;

/**
 * The host's model: what the app knows beyond one screen.
 */
public class HostModel {
	private final LocationManager locationManager = new LocationManager();

	public LocationManager getLocationManager() {
		return locationManager;
	}
}
