/*
 * A base event that carries only its type string, such as "finish" or "configuration".
 */
package rs.lib.event;

public class Event {
	public String type;

	public Event(String type) {
		this.type = type;
	}
}
