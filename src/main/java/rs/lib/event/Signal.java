package rs.lib.event;

import java.util.ArrayList;

/**
 * Dispatches a value to its listeners in the order they were added. A listener added with addOnce
 * is removed before it is called.
 */
public class Signal<T> {
	private ArrayList<EventListener<T>> listeners = new ArrayList<>();
	private ArrayList<EventListener<T>> onceListeners = new ArrayList<>();

	public void add(EventListener<T> listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void addOnce(EventListener<T> listener) {
		add(listener);
		onceListeners.add(listener);
	}

	public void remove(EventListener<T> listener) {
		listeners.remove(listener);
		onceListeners.remove(listener);
	}

	public void removeAll() {
		listeners.clear();
		onceListeners.clear();
	}

	public void dispatch(T value) {
		// A copy, so listeners may add or remove listeners while being called.
		for (EventListener<T> listener : new ArrayList<>(listeners)) {
			if (onceListeners.remove(listener)) listeners.remove(listener);
			listener.onEvent(value);
		}
	}
}
