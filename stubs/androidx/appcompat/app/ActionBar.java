// Stand-in for AndroidX AppCompat's ActionBar (AndroidX is not served here): wraps the framework's
// action bar.
package androidx.appcompat.app;

public class ActionBar {
	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}
}
