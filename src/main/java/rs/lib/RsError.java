/*
 * An error reported by a task: a short id such as "loadError" and a readable message, printed as
 * "id: message".
 */
package rs.lib;

public class RsError {
	private final String id;
	private final String message;

	public RsError(String id, String message) {
		this.id = id;
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return id + ": " + message;
	}
}
