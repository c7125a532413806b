package yo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import yo.activity.GdprConsentManager;
import yo.app.model.AppModel;

/**
 * The app's host in an activity: the activity's fragment (host), the consent manager, and the
 * views and pages that the ads code asks its subclass for.
 */
public abstract class AppActivityHost {
	protected Fragment host;
	/**
	 * The model thread.
	 */
	public final Handler thread;
	private final HandlerThread modelThread;
	private final Activity activity;
	private final AppModel model;
	private GdprConsentManager consentManager;

	public AppActivityHost(Activity activity, String name) {
		this.activity = activity;
		modelThread = new HandlerThread(name);
		modelThread.start();
		thread = new Handler(modelThread.getLooper());
		model = new AppModel(activity, thread);
	}

	public void dispose() {
		modelThread.quit();
		if (consentManager != null) consentManager.consentSignal.removeAll();
	}

	public Fragment getFragment() {
		return host;
	}

	public Context getContext() {
		return activity;
	}

	public AppModel getModel() {
		return model;
	}

	/**
	 * The context an alarm program plays in.
	 */
	public Context getAlarmContext() {
		return activity.getApplicationContext();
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
