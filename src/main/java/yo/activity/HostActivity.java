package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import yo.app.free.R;
import yo.host.ui.options.UnitsSettingsActivity;

/**
 * The main screen's fragment. Its content view is the main view, which holds the ads.
 */
public class HostActivity extends RootFragment {
	private long startTime;
	private boolean disposed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.host_activity, container, false);
		ready = true;
		return contentView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.units) {
			startActivity(new Intent(getActivity(), UnitsSettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		disposed = true;
		super.onDestroy();
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void handleNewIntent(Intent intent) {
	}

	@Override
	public void onWindowFocus(boolean hasFocus) {
	}

	@Override
	public void onPostResume() {
	}

	@Override
	public boolean handleBackPressed() {
		return false;
	}
}
