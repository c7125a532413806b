/*
 * Shows guide messages as alert dialogs on the host's activity: a plain message with an OK button,
 * or an update prompt whose Update button opens the store listing. A landscape notification is
 * shown the same way as a plain message.
 */
package yo.activity.guide;

import android.app.AlertDialog;

import rs.lib.locale.Strings;
import rs.lib.util.DisplayUtils;
import yo.activity.HostActivity;

/**
 * Shows the guides' messages on the main screen.
 */
public class GuideController {
	private final HostActivity host;

	public GuideController(HostActivity host) {
		this.host = host;
	}

	public HostActivity getHost() {
		return host;
	}

	/**
	 * The notification needs a newer app: the dialog offers the app's store page.
	 */
	public void showUpdateRequired(String title) {
		// The link is built from the running package name, so it matches whichever build is
		// installed.
		final String url = "market://details?id=" + host.getActivity().getPackageName();
		new AlertDialog.Builder(host.getActivity())
				.setTitle(title)
				.setMessage(Strings.get("Update the app to see this notification."))
				.setPositiveButton(Strings.get("Update"), (dialog, which) -> DisplayUtils.openUrl(url))
				.setNegativeButton(Strings.get("Cancel"), null)
				.show();
	}

	public void showLandscapeNotification(String title, String message, String landscapeId) {
		showMessage(title, message);
	}

	/**
	 * Package-private, so only classes in this package can show plain messages.
	 */
	void showMessage(String title, String message) {
		new AlertDialog.Builder(host.getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
