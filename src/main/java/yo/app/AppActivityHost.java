package yo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import yo.activity.GdprConsentManager;

/**
 * The app's host in an activity: the activity's fragment (host), the consent manager, and the
 * views and pages that the ads code asks its subclass for.
 */
public abstract class AppActivityHost {
	protected Fragment host;
	private final Activity activity;
	private GdprConsentManager consentManager;

	public AppActivityHost(Activity activity, String name) {
		this.activity = activity;
	}

	public void dispose() {
		if (consentManager != null) consentManager.consentSignal.removeAll();
	}

	public Fragment getFragment() {
		return host;
	}

	public Context getContext() {
		return activity;
	}

	public Application getApplication() {
		return activity.getApplication();
	}

	public GdprConsentManager getConsentManager() {
		if (consentManager == null) consentManager = new GdprConsentManager(this);
		return consentManager;
	}

	public abstract void attachComponent(AppComponent e);

	public abstract void detachComponent(AppComponent e);

	protected abstract void invalidateUi();

	public abstract ViewGroup getAdsContainer();

	public abstract TextView getRemoveAdsText();

	public abstract void showSubscription(int index);
}
