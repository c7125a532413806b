/*
 * An immutable latitude and longitude pair; the class does no range checking or normalisation.
 */
package rs.lib.geo;

public class EarthPosition {
	private final double latitude;
	private final double longitude;

	public EarthPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
