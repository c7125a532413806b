/*
 * Base for the fragment that MainActivity hosts as its root. MainActivity forwards new intents,
 * window focus, post-resume and back presses through the four abstract methods, and
 * handleBackPressed returns true when it has consumed the press.
 */
package yo.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class RootFragment extends Fragment {
	/**
	 * Reported by isReady; nothing in this class changes it.
	 */
	protected boolean ready = false;
	protected boolean enabled = true;
	protected View contentView;

	public RootFragment() {
	}
	
	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public View getContentView() {
		return contentView;
	}
	
	public abstract void handleNewIntent(Intent intent);
	public abstract void onWindowFocus(boolean hasFocus);
	public abstract void onPostResume();
	public abstract boolean handleBackPressed();
}
