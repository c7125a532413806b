/*
 * Loads one interstitial ad as a task built on SkuDetailsRequest's start and finish lifecycle.
 * doStart builds an AdRequest, adding an "npa" extra depending on consent and the selected
 * location's coordinates when they are known. It then starts loading and starts a timeout timer.
 * Load success, load failure or timeout, whichever comes first, finishes the task, and analytics
 * records which one it was. doFinish detaches the load listener and disposes the timer. Once the
 * ad is loaded, showAd displays it and runs the caller's action when the ad closes or the user
 * leaves the app.
 */
package yo.activity;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import rs.lib.Log;
import rs.lib.RsContext;
import rs.lib.RsError;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;

import yo.app.AppActivityHost;
import yo.host.HostApp;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class InterstitialLoadTask extends SkuDetailsRequest {
    /**
     * Read in doStart, so changes must be made before the task starts.
     */
    public long timeoutMillis = 5000;
    private InterstitialAd interstitialAd;
    private final AppActivityHost appModel;
    private rs.lib.util.Timer timeoutTimer;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.info("PsiLoadTask.onAdLoaded()");
            // Ignores a load that arrives after the task has already finished, for example after
            // the timeout.
            if (myIsFinished) return;
            Bundle b = new Bundle();
            b.putString("result", "loaded");
            RsContext.getInstance().analytics.logEvent("post_splash_interstitial_load", b);
            done();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.error("PsiLoadTask.onAdFailedToLoad()");
            if (myIsFinished) return;
            Bundle b = new Bundle();
            b.putString("result", "failed");
            RsContext.getInstance().analytics.logEvent("post_splash_interstitial_load", b);
            // Failure finishes the task with an error, not a plain completion.
            errorFinish(new RsError("error", rs.lib.locale.Strings.get("Error")));
        }
    };
    private EventListener timeoutListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            onTimeoutEvent((Event)event);
        }

        // Has no finished check of its own; it relies on doFinish removing this listener when a
        // load or failure finishes the task first.
        public void onTimeoutEvent(Event e)
        {
            Log.info("PsiLoadTask.timeout()");
            errorFinish(new RsError("timeout", rs.lib.locale.Strings.get("Error")));
            Bundle b = new Bundle();
            b.putString("result", "timeout");
            RsContext.getInstance().analytics.logEvent("post_splash_interstitial_load", b);
        }
    };

    public InterstitialLoadTask(AppActivityHost appModel) {
        this.appModel = appModel;
    }

    @Override
    protected void doStart() {
        Log.info("PsiInterstitialTask.doStart()");
        Context context = appModel.getContext();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(adListener);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        GdprConsentManager consentManager = appModel.getConsentManager();
        if (consentManager != null) {
            // The "npa"=1 extra is added only when the consent manager reports that consent is not
            // needed; without a consent manager, no extra is added.
            boolean isNpa = !consentManager.isConsentNeeded();
            if (isNpa) {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
        }
        LocationManager lm = HostApp.getInstance().getModel().getLocationManager();
        // The selected id is resolved first; if no LocationInfo or no earth position exists, the
        // request carries no location.
        String id = lm.resolveId(lm.getSelectedId());
        LocationInfo iLocation = LocationInfoCollection.geti().get(id);
        if (iLocation != null) {
            rs.lib.geo.EarthPosition location = iLocation.getEarthPosition();
            if (location != null) {
                Location cLocation = new Location("yowindow");
                cLocation.setLatitude(location.getLatitude());
                cLocation.setLongitude(location.getLongitude());
                // Accuracy is given in metres, so the position is passed as accurate to about 1
                // km.
                cLocation.setAccuracy(1000);
                adRequestBuilder.setLocation(cLocation);
            }
        }
        AdRequest adRequest = adRequestBuilder.build();
        interstitialAd.loadAd(adRequest);
        // The timer starts only after loadAd is called, so timeoutMillis bounds the load itself.
        timeoutTimer = new rs.lib.util.Timer(timeoutMillis, 1);
        timeoutTimer.onTick.add(timeoutListener);
        timeoutTimer.start();
    }

    @Override
    protected void doFinish(RequestEvent e) {
        Log.info("PsiInterstitialTask.doFinish()");
        // Clearing the listener stops late load callbacks from reaching a finished task; showAd
        // installs its own listener later. This assumes doStart has run, since it uses both the ad
        // and the timer.
        interstitialAd.setAdListener(null);
        timeoutTimer.onTick.remove(timeoutListener);
        timeoutTimer.dispose();
        timeoutTimer = null;
    }

    public boolean isLoaded()
    {
        // Requires doStart to have created the ad.
        return interstitialAd.isLoaded();
    }

    public void showAd(final Runnable action)
    {
        Log.info("PsiLoadTask.showAd(), loaded=" + interstitialAd.isLoaded());
        // Precondition: callers must check isLoaded before showing.
        if (!interstitialAd.isLoaded()) {
            throw new IllegalStateException("Interstitial is not loaded");
        }
        // Replaces the listener so that display events, not load events, are handled from here on.
        // The action runs both on close and on leaving the application.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                Log.info("PsiLoadTask.onAdOpened()");
            }

            @Override
            public void onAdClosed() {
                Log.info("PsiLoadTask.adClosed()");
                action.run();
            }

            @Override
            public void onAdLeftApplication() {
                Log.info("PsiLoadTask.onAdLeftApplication()");
                action.run();
            }

            @Override
            public void onAdImpression() {
                Log.info("PsiLoadTask.onAdImpression()");
                Bundle bundle = new Bundle();
                bundle.putString("ad_type", "interstitial");
                RsContext.getInstance().analytics.logEvent("AdImpression", bundle);
            }

            // A click is logged under two event names, one specific to interstitials and one
            // generic with an ad_type parameter.
            @Override
            public void onAdClicked() {
                RsContext.getInstance().analytics.logEvent("interstitial_ad_clicked", new Bundle());
                Bundle bundle = new Bundle();
                bundle.putString("ad_type", "interstitial");
                RsContext.getInstance().analytics.logEvent("AdClick", bundle);
            }
        });
        Log.info("PsiLoadTask, before show()");
        interstitialAd.show();

    }
}
