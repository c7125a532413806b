package yo.lib.model.location;

import java.util.HashMap;
import java.util.Map;

/**
 * The infos of the known locations, by location id.
 */
public class LocationInfoCollection {
	private static final LocationInfoCollection ourInstance = new LocationInfoCollection();
	private final Map<String, LocationInfo> infos = new HashMap<>();

	public static LocationInfoCollection geti() {
		return ourInstance;
	}

	/**
	 * Returns null for an unknown id.
	 */
	public LocationInfo get(String id) {
		return infos.get(id);
	}

	public void put(String id, LocationInfo info) {
		infos.put(id, info);
	}

	public void remove(String id) {
		infos.remove(id);
	}
}
