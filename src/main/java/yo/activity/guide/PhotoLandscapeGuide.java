/*
 * Starts the photo landscape guide by showing one localized message dialog through the guide
 * controller.
 */
package yo.activity.guide;

import rs.lib.locale.Strings;

public class PhotoLandscapeGuide extends Guide {
	public PhotoLandscapeGuide(GuideController controller) {
		super(controller);
	}

	@Override
	public void start() {
		controller.showMessage(Strings.get("Photo landscape"), Strings.get("Make a landscape of your own photo."));
	}
}
