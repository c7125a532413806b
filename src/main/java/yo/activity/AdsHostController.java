/*
 * Adapts a HostActivity to the AppActivityHost base, passing the host's activity and "app" to the
 * base constructor. Component attach/detach and subscription requests are forwarded to the host.
 * The ad container and remove-ads text views are looked up by id in the host's content view. A
 * single RewardedVideoOwner is created on demand and disposed along with this controller.
 */
package yo.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import yo.app.AppActivityHost;
import yo.app.AppComponent;
import yo.app.free.R;
import yo.app.view.ads.RewardedVideoOwner;

public class AdsHostController extends AppActivityHost {
    private RewardedVideoOwner rewardedVideoOwner;

    public AdsHostController(HostActivity host) {
        super(host.getActivity(), "app");
        this.host = host;
    }

    @Override
    public void dispose() {
        super.dispose();        
        // Once host is null, the forwarding methods below can no longer reach the activity, so
        // they are only meaningful before dispose.
        host = null;
        if (rewardedVideoOwner != null) {
            rewardedVideoOwner.dispose();
            rewardedVideoOwner = null;
        }
    }

    @Override
    public void attachComponent(AppComponent e) {
        ((HostActivity)host).attachComponent(e);
    }

    @Override
    public void detachComponent(AppComponent e) {
        ((HostActivity)host).detachComponent(e);
    }

    @Override
    protected void invalidateUi() {
    }

    @Override
    public ViewGroup getAdsContainer() {
        return ((HostActivity)host).getContentView().findViewById(R.id.ads_container);
    }

    @Override
    public TextView getRemoveAdsText() {
        return ((HostActivity)host).getContentView().findViewById(R.id.ads_remove_text);
    }

    @Override
    public void showSubscription(int index) {
        ((HostActivity)host).showSubscription(index);
    }

    /**
     * The owner is created on the first call and reused until dispose clears it; a call after
     * dispose builds a fresh one.
     */
    public RewardedVideoOwner getRewardedVideoOwner()
    {
        if (rewardedVideoOwner == null) rewardedVideoOwner = new RewardedVideoOwner(this);
        return rewardedVideoOwner;
    }

}
