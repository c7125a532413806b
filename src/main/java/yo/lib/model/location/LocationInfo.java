package yo.lib.model.location;

import rs.lib.geo.EarthPosition;

/**
 * What is known about a location: its earth position, or null when it has none.
 */
public class LocationInfo {
	private final EarthPosition earthPosition;

	public LocationInfo(EarthPosition earthPosition) {
		this.earthPosition = earthPosition;
	}

	public EarthPosition getEarthPosition() {
		return earthPosition;
	}
}
