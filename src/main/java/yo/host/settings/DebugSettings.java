package yo.host.settings;

/**
 * Settings of debug builds.
 */
public class DebugSettings {
	/**
	 * The consent SDK's id of the developer's test device; none is set here.
	 */
	public static String testDeviceId = null;
}
