package yo.lib.model.location;

/**
 * Holds the id of the selected location (null when none is selected).
 */
public class LocationManager {
	private String selectedId;

	public String getSelectedId() {
		return selectedId;
	}

	public void selectLocation(String id) {
		selectedId = id;
	}

	/**
	 * Ids are held resolved here (no aliases), so an id resolves to itself.
	 */
	public String resolveId(String id) {
		return id;
	}
}
