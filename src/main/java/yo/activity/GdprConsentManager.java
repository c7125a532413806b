/*
 * Tracks ad-consent state with Google's consent SDK. init restores the stored status from
 * PrivacyPrefs, using UNKNOWN when nothing is stored, and in debug builds forces EEA geography for
 * a test device. loadConsentForm builds and loads a form with personalized, non-personalized and
 * ad-free options, and shows it once loaded unless disable was called. consentSignal is dispatched
 * when a GdprConsentTask succeeds and when the form closes on the status already held.
 * isConsentNeeded and isConsentPending read the SDK's current information instead of the stored
 * field.
 */
package yo.activity;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

import yo.host.HostApp;
import yo.host.settings.DebugSettings;
import yo.host.settings.privacy.PrivacyPrefs;

public class GdprConsentManager {
    public rs.lib.event.Signal consentSignal = new rs.lib.event.Signal<>();
    private final yo.app.AppActivityHost app;
    private ConsentForm consentForm;
    /**
     * Holds the value from prefs or from a successful GdprConsentTask; the form's result is
     * compared against it when the form closes.
     */
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    /**
     * Only stops a form that has already loaded from being shown; it does not stop the load
     * itself.
     */
    private boolean disabled = false;

    public GdprConsentManager(yo.app.AppActivityHost app) {
        this.app = app;
    }

    public void disable() {
        disabled = true;
    }

    public void init() {
        String value = PrivacyPrefs.getConsentStatus();
        if (value != null) {
            // ConsentStatus.valueOf throws IllegalArgumentException when the stored text is not
            // one of the enum's names.
            consentStatus = ConsentStatus.valueOf(value);
        }
        else {
            consentStatus = ConsentStatus.UNKNOWN;
        }
        if (rs.lib.Log.debug) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(app.getContext());
            consentInformation.addTestDevice(DebugSettings.testDeviceId);
            consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
    }

    public void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://weather.example/mobile_privacy_policy.php");
        } catch (MalformedURLException e) {
            rs.lib.Log.exception(e);
        }
        consentForm = new ConsentForm.Builder(app.getContext(), privacyUrl)
                .withListener(consentFormListener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }

    private ConsentFormListener consentFormListener = new ConsentFormListener() {

        @Override
        public void onConsentFormLoaded() {
            // The form can finish loading after disable, so this check drops it then.
            if (disabled) {
                return;
            }
            consentForm.show();
        }

        @Override
        public void onConsentFormOpened() {
            // Consent form was displayed.
        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            // Consent form was closed.
            if (userPrefersAdFree) {
                ((HostActivity)app.getFragment()).showSubscription(0);
            }
            // consentSignal fires only when the chosen status equals the one already held. A
            // different choice returns without dispatching and without updating the field.
            if (GdprConsentManager.this.consentStatus != consentStatus) {
                return;
            }
            GdprConsentManager.this.consentSignal.dispatch(null);
        }

        @Override
        public void onConsentFormError(String errorDescription) {
            // Consent form error.
            Crashlytics.setString("errorDescription", errorDescription);
            Crashlytics.logException( new RuntimeException("onConsentFormError()"));
        }
    };

    /**
     * Returns true when the support_gdpr setting is off or the request location is known to be
     * outside the EEA; otherwise it returns true only for PERSONALIZED.
     */
    public boolean isConsentNeeded() {
        if (!HostApp.getInstance().getSettings().getBoolean("support_gdpr")) {
            return true;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(app.getContext());
        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
            return true;
        }
        return consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED;
    }

    public boolean isConsentPending() {
        // Pending only for an EEA or unknown location while the SDK status is still UNKNOWN.
        ConsentInformation consentInformation = ConsentInformation.getInstance(app.getContext());
        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
            return false;
        }
        return consentInformation.getConsentStatus() == ConsentStatus.UNKNOWN;
    }

    public void onConsentTaskDone(GdprConsentTask task) {
        // A failed task leaves the stored status and the listeners untouched.
        if (!task.isSuccess()) {
            return;
        }
        consentStatus = task.consentStatus;
        consentSignal.dispatch(null);
    }
}
