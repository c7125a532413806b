/*
 * Acts on an intent opened from a notification. It first logs the notification id to analytics,
 * then picks one outcome in order. An intent versionCode newer than the installed app shows an
 * update-required notice. Otherwise a "landscape" extra shows a landscape notification. Otherwise
 * the id picks a photo-landscape, sale or Easter-egg-hunt guide, started with fromNotification
 * set, and an unknown id does nothing. release clears host, after which handleIntent cannot be
 * used.
 */
package yo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import rs.lib.RsContext;
import rs.lib.util.ObjectUtils;
import yo.activity.guide.EasterEggHuntGuide;
import yo.activity.guide.GuideController;
import yo.activity.guide.PhotoLandscapeGuide;
import yo.activity.guide.SaleGuide;

public class NotificationHandler {
    private HostActivity host;
    private static String PHOTO_LANDSCAPE_ID = "photoLandscape";
    private static String EASTER_EGG_HUNT_ID = "easterEggHunt";
    private static String SALE_ID = "sale";


    public NotificationHandler(HostActivity host){
        this.host = host;
    }
    
    public void release(){
    	host = null;
    }

    public void handleIntent(Intent intent) {

        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String id = intent.getStringExtra("id");

        Bundle params = new Bundle();
        params.putString("id", id);
        RsContext.getInstance().analytics.logEvent("notifications", params);


        // -1 means the version is not checked. A missing extra makes Integer.parseInt throw
        // NumberFormatException, which is logged, and the value stays -1.
        int versionCode = -1;
        try {
            versionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
        } catch (NumberFormatException e) {
            rs.lib.Log.exception(e);
        }

        boolean isOutdated = false;

        if (versionCode != -1) {
            try {
                Activity activity = host.getActivity();
                PackageManager pm = activity.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                // For example, an installed versionCode of 120 and an extra of "130" make the
                // notification outdated.
                if (packageInfo.versionCode < versionCode) {
                    isOutdated = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                rs.lib.Log.exception(e);
            }
        }

        GuideController guideController = host.getGuideController();
        // The update notice takes precedence over landscape and id handling.
        if (isOutdated) {
            guideController.showUpdateRequired(title);
            return;
        }

        String landscapeId = intent.getStringExtra("landscape");

        if (landscapeId != null) {
            guideController.showLandscapeNotification(title, message, landscapeId);
            return;
        }

        if (id != null) {
            if (ObjectUtils.equals(id, PHOTO_LANDSCAPE_ID)) {
                PhotoLandscapeGuide guide = new PhotoLandscapeGuide(guideController);
                guide.fromNotification = true;
                guide.start();
            } else if (ObjectUtils.equals(id, SALE_ID)) {
                SaleGuide guide = new SaleGuide(guideController);
                guide.fromNotification = true;
                guide.start();
            } else if (ObjectUtils.equals(id, EASTER_EGG_HUNT_ID)) {
                EasterEggHuntGuide guide = new EasterEggHuntGuide(guideController);
                guide.fromNotification = true;
                guide.start();
            }
        }
    }
}
