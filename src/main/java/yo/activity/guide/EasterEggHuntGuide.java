/*
 * Starts the Easter egg hunt guide by showing one localized message dialog through the guide
 * controller.
 */
package yo.activity.guide;

import rs.lib.locale.Strings;

public class EasterEggHuntGuide extends Guide {
	public EasterEggHuntGuide(GuideController controller) {
		super(controller);
	}

	@Override
	public void start() {
		controller.showMessage(Strings.get("Easter egg hunt"), Strings.get("Find the eggs hidden in the landscapes."));
	}
}
