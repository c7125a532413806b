/*
 * Tells the user when their subscription state has changed. start listens to
 * SubscriptionInfo.onChange, checks once at once and asks the billing controller to refresh
 * purchases; stop removes the listener, so the two calls must be paired. checkSubscription shows
 * an "activated" or an "expired" dialog only when the info reports that a notification is due,
 * then marks it as notified. Each dialog calls host.onDialogOpen when shown and host.onDialogClose
 * when dismissed.
 */
package yo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.free.R;
import yo.host.HostApp;
import yo.host.billing.BillingComponents;
import yo.host.billing.SubscriptionInfo;
import yo.host.ui.NoAdsDialogs;

class SubscriptionHelper {
    private final HostActivity host;
    private EventListener listener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            onSubscriptionChanged((Event)event);
        }

        public void onSubscriptionChanged(Event e) {
            checkSubscription();
        }
    };

    public SubscriptionHelper(HostActivity host)
    {
        this.host = host;
    }

    public void start()
    {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        billingComponents.getSubscriptionInfo().onChange.add(listener);
        // Checks before refreshing, so a notification that is already due shows right away;
        // refresh results come back through onChange.
        checkSubscription();
        billingComponents.getBillingController().refreshPurchases();
    }

    public void stop()
    {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        billingComponents.getSubscriptionInfo().onChange.remove(listener);

    }

    private void checkSubscription()
    {
        BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();
        SubscriptionInfo info = billingComponents.getSubscriptionInfo();
        if (info.needsNotification()) {
            // No current purchase means the subscription has lapsed, so the expired dialog is
            // shown instead of the activated one.
            if (info.getCurrentPurchase() == null) {
                showExpiredDialog();
            } else {
                showActivatedDialog();
            }
            // Marked as notified as soon as the dialog is shown, whatever the user answers, so the
            // same change is not announced twice.
            info.markNotified();
        }
    }

    private void showActivatedDialog()
    {
        host.onDialogOpen();
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        String title = rs.lib.locale.Strings.get("YoWindow Unlimited");

        String message = rs.lib.locale.Strings.get("Subscription activated.") + "\n";
        message += "\n" + rs.lib.locale.Strings.get("Thank you for supporting the project.") + " " + rs.lib.locale.Strings.get("Enjoy YoWindow with no limitations!") + " " + ":-)";
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIcon(R.drawable.ic_yowindow);
        // The OK handler is empty; closing is handled by the dismiss listener, which also covers
        // back-button dismissal.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                host.onDialogClose();
            }
        });
        alert.show();
    }

    private void showExpiredDialog() {
        host.onDialogOpen();
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        String message = rs.lib.locale.Strings.get("Your subscription is over.") + " " + rs.lib.locale.Strings.get("Would you like to subscribe again?");
        builder.setMessage(message);
        builder.setTitle("YoWindow");
        builder.setIcon(R.drawable.ic_yowindow);
        // "Yes" opens the subscription page at index 0 through the host.
        builder.setPositiveButton(rs.lib.locale.Strings.get("Yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showSubscriptionPage();
            }
        });
        builder.setNegativeButton(rs.lib.locale.Strings.get("No"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Here the dismiss listener is set on the builder, while the activated dialog sets it on
        // the created dialog; both paths call onDialogClose.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                host.onDialogClose();
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showSubscriptionPage()
    {
        host.showSubscription(0);
    }
    
    public void openPage(int index)
    {
            // Builds the NoAdsDialogs intent for the given page index and starts it through the
            // host.
            Intent intent = NoAdsDialogs.createIntent(getHostActivity(), index);
            host.startActivity(intent);
    }
    
    public void startPurchaseFlow()
    {
        // Only asks for a purchase refresh; while started, any change reaches checkSubscription
        // through the onChange listener.
        HostApp.getInstance().getBillingComponents().getBillingController().refreshPurchases();
    }

    private Activity getHostActivity()
    {
        return host.getActivity();
    }
}
