package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import yo.activity.subscription.DummySubscriptionActivity;
import yo.app.free.R;
import yo.host.ui.NoAdsDialogs;
import yo.host.ui.options.SubscriptionSettingsActivity;

/**
 * The main screen's fragment. Its content view is the main view, which holds the ads.
 */
public class HostActivity extends RootFragment {
	private long startTime;
	private boolean disposed;
	private SubscriptionHelper subscriptionHelper;
	/**
	 * Dialogs open over the main screen (SubscriptionHelper's).
	 */
	int openDialogCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		setHasOptionsMenu(true);
		subscriptionHelper = new SubscriptionHelper(this);
		subscriptionHelper.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.host_activity, container, false);
		ready = true;
		return contentView;
	}

	@Override
	public void onDestroy() {
		disposed = true;
		subscriptionHelper.stop();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.remove_ads) {
			showSubscription(0);
		} else if (id == R.id.subscription) {
			startActivity(new Intent(getActivity(), SubscriptionSettingsActivity.class));
		} else if (id == R.id.unlimited) {
			startActivity(new Intent(getActivity(), DummySubscriptionActivity.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Opens the subscription screen at page index of its features.
	 */
	public void showSubscription(int index) {
		startActivity(NoAdsDialogs.createIntent(getActivity(), index));
	}

	public void onDialogOpen() {
		openDialogCount++;
	}

	public void onDialogClose() {
		openDialogCount--;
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
