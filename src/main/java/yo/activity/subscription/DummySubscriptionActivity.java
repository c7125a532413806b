/*
 * Shows an offer screen with month, year and lifetime purchase buttons, plus cancel and restore,
 * all driven by the host app's shared billing components. doCreate sets each button's state from
 * the current purchase, subscribes to the billing controller's change event, and starts a SKU
 * details request whose success rewrites the month and year price labels. Each change event reruns
 * updateButtons, which also refreshes the prices. doDestroy removes that listener and cancels the
 * stored request if it is still running, so it relies on doCreate having run. The buy and cancel
 * handlers set RESULT_OK and finish right after handing off.
 */
package yo.activity.subscription;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rs.lib.DeviceInfo;
import rs.lib.Log;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.Strings;
import rs.lib.task.SkuDetailsRequest;
import rs.lib.task.RequestEvent;
import rs.lib.util.DisplayUtils;
import rs.lib.util.ObjectUtils;

import yo.app.free.R;
import yo.host.HostApp;
import yo.host.billing.BillingComponents;
import yo.host.billing.SubscriptionInfo;
import yo.host.billing.BillingController;
import yo.lib.android.BaseActivity;

public class DummySubscriptionActivity extends BaseActivity {
    /**
     * Created in doCreate and set to null in doDestroy; it is kept only so doDestroy can cancel
     * it.
     */
    private SkuDetailsRequest skuDetailsRequest;

	public DummySubscriptionActivity() {
		super(HostApp.getInstance().launchTask);
	}
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setTitle(Strings.get("YoWindow Unlimited"));
		setContentView(R.layout.subscription_offer_activity);
		
		{
            // The top area is hidden in landscape on small screens
            Configuration config = getResources().getConfiguration();
            boolean portraitMode = config.orientation == Configuration.ORIENTATION_PORTRAIT;
			// GONE rather than INVISIBLE, so the hidden area also gives up its space in the
			// layout.
			findViewById(R.id.top).setVisibility(portraitMode || !DeviceInfo.smallScreen ? View.VISIBLE : View.GONE);
		}

        // One Button variable is reused for all five lookups, and each listener only forwards to a
        // private handler, so behaviour changes belong in those handlers.
        Button button = findViewById(R.id.buy_month);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyMonth();
            }
        });

        button = findViewById(R.id.buy_year);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyYear();
            }
        });

        button = findViewById(R.id.buy_lifetime);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyLifetime();
            }
        });

        button = findViewById(R.id.cancel_subscription);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSubscription();
            }
        });

        button = findViewById(R.id.restore_purchases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });

        // Runs before the listener is added and the request starts, so buttons and labels first
        // reflect whatever purchase and SKU details the billing components already hold.
        updateButtons();

        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        // The listener is a field so that doDestroy can remove this same instance; a fresh
        // anonymous listener here could not be removed later.
        billingComponents.getBillingController().onChange.add(this.subscriptionListener);

        // The request's results are not read from the request itself: updatePriceLabels reads the
        // controller's getSkuDetailsList, and the callback only signals when to read it again.
        this.skuDetailsRequest = billingComponents.createSkuDetailsRequest();
        skuDetailsRequest.onFinishCallback = requestFinishListener;
        skuDetailsRequest.start();
	}

	@Override
	protected void doDestroy() {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        BillingController controller = billingComponents.getBillingController();
        controller.onChange.remove(this.subscriptionListener);

        // If the callback still fires after the cancel, its isCancelled check returns before any
        // view is touched.
        if(this.skuDetailsRequest.isRunning()) {
            this.skuDetailsRequest.cancel();
        }
        this.skuDetailsRequest = null;
    }

    /**
     * A cancelled or failed request leaves the labels unchanged; only success leads to
     * updatePriceLabels.
     */
    private SkuDetailsRequest.RequestCallback requestFinishListener = new SkuDetailsRequest.RequestCallback() {
        @Override
        public void onFinish(RequestEvent e) {
            SkuDetailsRequest request = e.getRequest();
            if (request.isCancelled()) return;
            if (request.getError() != null) {
                return;
            }

            updatePriceLabels();
        }
    };

    /**
     * Any change event from the billing controller triggers a full updateButtons pass, whatever
     * the event holds; the cast to Event only matches handleEvent's signature.
     */
    private EventListener subscriptionListener = new EventListener() {
        @Override
        public void onEvent(Object e) {
            handleEvent((Event)e);
        }

        public void handleEvent(Event e) {
            updateButtons();
        }
    };

    /**
     * Reads the current purchase once and derives every button from it, e.g. an auto-renewing year
     * purchase leaves month enabled, year disabled and cancel enabled.
     */
    private void updateButtons() {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo subInfo = billingComponents.getSubscriptionInfo();
        Purchase current = subInfo.getCurrentPurchase();

        boolean enabled;

        Button button = findViewById(R.id.buy_month);
        // The month button is disabled only when all three hold: a current purchase exists, its
        // getSku() equals the month SKU, and isAutoRenewing() is true. The year button below follows the same rule
        // with the year SKU.
        enabled = current == null || !ObjectUtils.equals(current.getSku(), subInfo.getMonthSku()) || !current.isAutoRenewing();
        button.setEnabled(enabled);

        button = findViewById(R.id.buy_year);
        enabled = current == null || !ObjectUtils.equals(current.getSku(), subInfo.getYearSku()) || !current.isAutoRenewing();
        button.setEnabled(enabled);

        // Disabled on every pass, whatever the purchase state.
        button = findViewById(R.id.buy_lifetime);
        button.setEnabled(false);

        button = findViewById(R.id.cancel_subscription);
        // Cancel needs both a current purchase and isAutoRenewing() true. cancelSubscription itself rejects
        // only a null purchase.
        button.setEnabled(current != null && current.isAutoRenewing());

        button = findViewById(R.id.restore_purchases);
        // Restore is hidden rather than disabled once subInfo.hasPurchases is set.
        button.setVisibility(subInfo.hasPurchases ? View.GONE : View.VISIBLE);

        // Because prices are refreshed here too, a billing change event also redraws them from the
        // controller's current list.
        updatePriceLabels();
    }

    /**
     * Rewrites the month and year button text from the controller's latest SKU details, whether
     * called from updateButtons or from the request callback.
     */
    private void updatePriceLabels() {
        Log.log("DummySubscriptionActivity.onRequestSkuDetailsFinish()");

        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo subscriptionInfo = billingComponents.getSubscriptionInfo();

        BillingController billingController = billingComponents.getBillingController();
        List<SkuDetails> detailsList = billingController.getSkuDetailsList();
        int n = detailsList.size();
        // Details matching neither SKU are skipped, and an empty list keeps the layout's own text.
        // A month label reads "1 Month (" + getPrice() + " / Month)".
        for(int i = 0; i < n; i++) {
            SkuDetails skuDetails = detailsList.get(i);
            Log.log("details...\n" + skuDetails);

            String sku = skuDetails.getSku();
            // Because of the else-if, details that match the month SKU are never also checked
            // against the year SKU.
            if(ObjectUtils.equals(subscriptionInfo.getMonthSku(), sku)) {
                Button button;
                button = findViewById(R.id.buy_month);
                button.setText("1 " + Strings.get("Month") + " (" + skuDetails.getPrice() + " / " + Strings.get("Month") + ")");
            }
            else if(ObjectUtils.equals(subscriptionInfo.getYearSku(), sku)) {
                Button button;
                button = findViewById(R.id.buy_year);
                // Same format as the month label, using the localized word for Year on both sides
                // of the price.
                button.setText("1 " + Strings.get("Year") + " (" + skuDetails.getPrice() + " / " + Strings.get("Year") + ")");
            }
        }
    }

    /**
     * RESULT_OK is set as soon as launchPurchase returns; this method does not wait for any
     * purchase outcome.
     */
    private void buyMonth() {
        Log.log("onBuyMonth()");
        // Uses the "subs" type; launchPurchase throws IllegalStateException if this same month SKU
        // is already auto-renewing, which the disabled month button normally prevents.
        launchPurchase(HostApp.getInstance().getBillingComponents().getSubscriptionInfo().getMonthSku(), "subs");
        setResult(RESULT_OK, null);
        finish();
    }

    private void buyYear() {
        Log.log("onBuyYear()");
        launchPurchase(HostApp.getInstance().getBillingComponents().getSubscriptionInfo().getYearSku(), "subs");
        setResult(RESULT_OK, null);
        finish();
    }

    private void buyLifetime() {
        Log.log("onBuyLifetime()");

        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo subscriptionInfo = billingComponents.getSubscriptionInfo();
        Purchase current = subscriptionInfo.getCurrentPurchase();
        // With isAutoRenewing() true, the purchase is blocked by a dialog and the activity stays open with no
        // result set.
        if (current != null && current.isAutoRenewing()) {
            showActiveSubscriptionDialog(current);
            return;
        }

        // Lifetime uses the year SKU with type "inapp". The guard above has already returned for
        // any auto-renewing purchase, so in launchPurchase the duplicate check cannot throw and
        // oldSkus stays null.
        launchPurchase(subscriptionInfo.getYearSku(), "inapp");
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Both buttons dismiss the dialog. OK does nothing else, while the neutral button opens
     * subscription management for the given purchase and leaves the activity open.
     */
    private void showActiveSubscriptionDialog(final Purchase purchase) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = Strings.get("YoWindow Weather");
        String message = Strings.get("You have an active subscription. Please cancel the subscription before buying the Lifetime license.");
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_yowindow);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(Strings.get("Stop subscription"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSubscriptionManagement(purchase);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * type is passed through unchanged: callers send "subs" for month and year and "inapp" for
     * lifetime.
     */
    private void launchPurchase(String sku, String type) {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo billingSubscriptionInfo = billingComponents.getSubscriptionInfo();
        BillingController billingController = billingComponents.getBillingController();

        Purchase current = billingSubscriptionInfo.getCurrentPurchase();
        // Buying the item already held is refused only when current.isAutoRenewing() is true and current.getSku()
        // equals sku. Both values go to Crashlytics before the throw so the crash report carries
        // them.
        if (current != null && current.isAutoRenewing() && ObjectUtils.equals(current.getSku(), sku)) {
            Crashlytics.setString("currentSku", current.getSku());
            Crashlytics.setString("sku", sku);
            throw new IllegalStateException("Attempting to buy the current subscription");
        }

        // oldSkus stays null unless current.isAutoRenewing() is true; then it holds the single value
        // current.getSku() for launchBillingFlow.
        ArrayList<String> oldSkus;
        // Example: with an auto-renewing month purchase and sku set to the year SKU, the check
        // above passes and oldSkus becomes a one-element list holding the month SKU.
        if (current != null && current.isAutoRenewing()) {
            oldSkus = new ArrayList<>();
            oldSkus.add(current.getSku());
        }
        else {
            oldSkus = null;
        }

        // Every caller finishes this activity right after this returns.
        billingController.launchBillingFlow(this, sku, oldSkus, type);
    }

    private void cancelSubscription() {
        Log.log("onCancelSubscription()");
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo billingSubscriptionInfo = billingComponents.getSubscriptionInfo();
        Purchase current = billingSubscriptionInfo.getCurrentPurchase();
        // A purchase whose isAutoRenewing() is false still opens subscription management.
        if (current == null) {
            throw new IllegalStateException("No subscription, can't cancel");
        }

        openSubscriptionManagement(current);
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Unlike the other handlers, this sets no result and does not finish, so the screen stays
     * open, and any later onChange event reruns updateButtons.
     */
    private void restorePurchases() {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        BillingController billingController = billingComponents.getBillingController();
        billingController.refreshPurchases();

        // This request gets no callback and is not stored in the field, so doDestroy does not
        // cancel it and its completion alone does not call updatePriceLabels.
        SkuDetailsRequest skuDetailsRequest = billingComponents.createSkuDetailsRequest();
        skuDetailsRequest.start();
    }


    /**
     * The package value is a fixed literal rather than one read from the running app, so the same
     * value is sent in every build.
     */
    private void openSubscriptionManagement(Purchase purchase) {
        // The query carries purchase.getSku() and a fixed package name.
        String uri = "https://play.google.com/store/account/subscriptions"
                + "?sku=" + purchase.getSku()
                + "&package=" + "yo.app.free";

        DisplayUtils.openUrl(uri);
    }

}
