package yo.app.view.ads;

import rs.lib.event.Signal;
import yo.activity.InterstitialLoadTask;
import yo.app.AppActivityHost;

/**
 * Loads an interstitial with InterstitialLoadTask and shows it; onClosed fires when the shown ad
 * closes or leaves the app.
 */
public class InterstitialOwner {
	public Signal onClosed = new Signal();
	private final AppActivityHost myApp;
	private InterstitialLoadTask myTask;

	public InterstitialOwner(AppActivityHost app) {
		myApp = app;
	}

	public void load() {
		myTask = new InterstitialLoadTask(myApp);
		myTask.start();
	}

	public boolean isLoading() {
		return myTask != null && myTask.isRunning();
	}

	public boolean isLoaded() {
		return myTask != null && myTask.isLoaded();
	}

	public void show() {
		myTask.showAd(new Runnable() {
			@Override
			public void run() {
				onClosed.dispatch(null);
			}
		});
	}
}
