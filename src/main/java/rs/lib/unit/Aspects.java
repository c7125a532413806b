package rs.lib.unit;

/**
 * The aspects that have units; NAMES[i] is the title of IDS[i]. The "pressureLevel" aspect holds
 * the level the pressure is given for: "sea" or "location".
 */
public class Aspects {
	public static final String[] IDS = new String[]{"temperature", "wind", "pressure", "distance", "rain", "pressureLevel"};
	public static final String[] NAMES = new String[]{"Temperature", "Wind", "Pressure", "Distance", "Rain", "Pressure level"};
}
