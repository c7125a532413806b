/*
 * Asks the consent SDK to refresh consent information for a publisher id. On success it records
 * whether the request location is in the EEA or unknown, and only in that case keeps the status
 * and persists it through PrivacyPrefs. A failure is reported to Crashlytics and ends the task
 * with an RsError that carries the SDK's description.
 */
package yo.activity;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import rs.lib.RsError;
import rs.lib.task.SkuDetailsRequest;
import yo.host.settings.privacy.PrivacyPrefs;

public class GdprConsentTask extends SkuDetailsRequest {
    public boolean isLocationInEea = false;
    private final Context context;
    /**
     * Stays null outside the EEA even on success, and GdprConsentManager.onConsentTaskDone then
     * copies that null.
     */
    public ConsentStatus consentStatus;

    public GdprConsentTask(Context context) {
        this.context = context;
    }

    @Override
    protected void doStart() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus status) {
                // User's consent status successfully updated.
                isLocationInEea = consentInformation.isRequestLocationInEeaOrUnknown();
                // Outside the EEA the task finishes successfully without storing any status.
                if (!isLocationInEea) {
                    done();
                    return;
                }
                consentStatus = status;
                PrivacyPrefs.setConsentStatus(status.toString());
                done();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Crashlytics.setString("errorDescription", errorDescription);
                Crashlytics.logException( new RuntimeException("GdprUserConsentTask.onFailedToUpdateConsentInfo()"));
                errorFinish(new RsError("error", errorDescription));
            }
        });
    }
}
