package yo.app.view.ads;

import rs.lib.event.Event;

/**
 * A failed ad load and the SDK's error code.
 */
public class AdLoadEvent extends Event {
	public int errorCode;

	public AdLoadEvent() {
		super("adLoadError");
	}
}
