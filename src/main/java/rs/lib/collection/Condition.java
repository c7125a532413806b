package rs.lib.collection;

public abstract class Condition<T> {
	protected T item;

	public abstract boolean condition();
}
