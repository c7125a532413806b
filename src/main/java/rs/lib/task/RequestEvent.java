/*
 * The "finish" event a task dispatches when it ends, carrying the task that finished.
 */
package rs.lib.task;

import rs.lib.event.Event;

public class RequestEvent extends Event {
	private final SkuDetailsRequest request;

	public RequestEvent(SkuDetailsRequest request) {
		super("finish");
		this.request = request;
	}

	public SkuDetailsRequest getRequest() {
		return request;
	}
}
