package yo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;
import yo.app.AppComponent;
import yo.app.free.R;
import yo.host.ui.options.UnitsSettingsActivity;

/**
 * The main screen's fragment. Its content view is the main view, which holds the ads.
 */
public class HostActivity extends RootFragment {
	private long startTime;
	private boolean disposed;
	private AdsHostController app;
	private GdprConsentTask consentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = System.currentTimeMillis();
		setHasOptionsMenu(true);
		app = new AdsHostController(this);
		startConsent();
	}

	/**
	 * Restores the stored consent, asks the consent SDK for the current status and shows the
	 * consent form while consent is pending.
	 */
	private void startConsent() {
		final GdprConsentManager consentManager = app.getConsentManager();
		consentManager.init();
		consentTask = new GdprConsentTask(getActivity());
		consentTask.onFinishCallback = new SkuDetailsRequest.RequestCallback() {
			@Override
			public void onFinish(RequestEvent event) {
				consentManager.onConsentTaskDone(consentTask);
				if (consentTask.isSuccess() && consentManager.isConsentPending()) {
					consentManager.loadConsentForm();
				}
			}
		};
		consentTask.start();
	}

	public AdsHostController getApp() {
		return app;
	}

	public void attachComponent(AppComponent component) {
		((ViewGroup) contentView).addView(component.getView());
	}

	public void detachComponent(AppComponent component) {
		((ViewGroup) contentView).removeView(component.getView());
	}

	public void showSubscription(int index) {
		startActivity(new Intent().setClassName(getActivity(), "yo.activity.subscription.SubscriptionActivity").putExtra("page", index));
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
		consentTask.dispose();
		app.dispose();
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
