package rs.lib.locale;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the current language, looked up by their English key.
 */
public class Strings {
	private static final Map<String, String> ourTexts = new HashMap<>();

	public static String find(String key) {
		return ourTexts.get(key);
	}

	public static String get(String key) {
		String text = find(key);
		return text != null ? text : key;
	}

	/**
	 * Replaces "{i}" with args[i].
	 */
	public static String format(String template, Object... args) {
		String result = template;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
