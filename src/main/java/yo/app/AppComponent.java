package yo.app;

import android.view.View;

/**
 * A part of the app with its own view, which the host attaches to its main view.
 */
public class AppComponent {
	private final View view;

	public AppComponent(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
