package yo.activity.subscription;

/**
 * A page of the subscription screen's features.
 */
public class SubscriptionItem {
	public final int imageId;
	public final String title;
	public final String description;

	public SubscriptionItem(int imageId, String title, String description) {
		this.imageId = imageId;
		this.title = title;
		this.description = description;
	}
}
