package rs.lib.collection;

import java.util.List;

public class CollectionUtils {
	public static abstract class Condition<T> {
		protected T item;

		protected abstract boolean condition();
	}

	/**
	 * The first item that meets the condition, or null.
	 */
	public static <T> T find(List<T> list, Condition<T> condition) {
		for (T item : list) {
			condition.item = item;
			if (condition.condition()) return item;
		}
		return null;
	}
}
