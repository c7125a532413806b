package yo.activity.guide;

/**
 * A guide that the main screen starts, in the app or from a notification.
 */
public abstract class Guide {
	protected final GuideController controller;
	public boolean fromNotification = false;

	public Guide(GuideController controller) {
		this.controller = controller;
	}

	public abstract void start();
}
