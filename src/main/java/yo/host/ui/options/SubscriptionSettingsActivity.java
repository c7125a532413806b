/*
 * Shows the subscription screen, where the user can move from the monthly to the yearly plan or
 * open the manage flow for the current purchase. doCreate binds the views, adds purchaseListener
 * to the billing controller's onChange and starts the SKU details request. Purchase updates, the
 * SKU result and the first bind all go through reflectModel, which sets section visibility and
 * rebuilds planItems, followed by notifyDataSetChanged on PlanAdapter. planItems is shared by
 * reflectModel, selectPlan and PlanAdapter, and selectPlan enables Change plan only while the
 * yearly row at index 1 is selected.
 */
package yo.host.ui.options;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import rs.lib.Log;
import rs.lib.collection.CollectionUtils;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.Strings;
import rs.lib.task.SkuDetailsRequest;
import rs.lib.util.ObjectUtils;

import yo.activity.subscription.PriceFormatter;
import yo.app.free.R;
import yo.host.billing.BillingController;
import yo.host.billing.BillingComponents;
import yo.host.billing.SubscriptionInfo;
import yo.host.HostApp;
import yo.host.HostSettings;
import yo.lib.android.BaseActivity;
import yo.lib.android.view.CheckedPropertyView;

public class SubscriptionSettingsActivity extends BaseActivity {
	/**
	 * Added in doCreate and removed in doDestroy. Each purchase update rebuilds planItems
	 * and redraws the list.
	 */
	private EventListener purchaseListener = new EventListener() {

		@Override
		public void onEvent(Object event) {
			handleEvent((Event)event);
		}

		public void handleEvent(Event e) {
			Log.log("onPurchasesUpdated");
			reflectModel();
			planAdapter.notifyDataSetChanged();
		}
	};
	private ListView planList;
	private List<PlanItem> planItems = new ArrayList<PlanItem>();
	private PlanAdapter planAdapter;
	private TextView cancelSubscriptionButton;
	private View subscriptionPlanSection;
	private Button changePlanButton;
	private Button restoreButton;

	public SubscriptionSettingsActivity() {
		super(HostApp.getInstance().launchTask);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.subscription_settings_activity);
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(Strings.get("Subscription"));

		changePlanButton = (Button)findViewById(R.id.update_subscription_button);
		changePlanButton.setText(Strings.get("Change plan"));
		changePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePlan();
			}
		});

		TextView subscriptionCancelled = (TextView)findViewById(R.id.subscription_cancelled);
		subscriptionCancelled.setText(Strings.get("Your subscription was cancelled"));

		// The "Update subscription" label is kept unless Strings.find returns a non-null entry for
		// "Restore subscription".
		String restoreSubscription = Strings.get("Update subscription");
		if (Strings.find("Restore subscription") != null) {
			restoreSubscription = Strings.get("Restore subscription");
		}

		restoreButton = (Button)findViewById(R.id.restore_subscription_button);
		restoreButton.setText(restoreSubscription);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreSubscription();
			}
		});

		cancelSubscriptionButton = (TextView)findViewById(R.id.cancel_subscription_button);
		cancelSubscriptionButton.setText(Strings.get("Cancel subscription"));
		cancelSubscriptionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSubscription();
			}
		});

		subscriptionPlanSection = findViewById(R.id.subscription_plan_section);

		TextView subscriptionPlanTitle = (TextView)findViewById(R.id.subscription_plan_title);
		subscriptionPlanTitle.setText(Strings.get("Subscription plan"));

		final BillingComponents billingComponents = HostApp.getInstance().getBillingComponents();

		billingComponents.getBillingController().onChange.add(purchaseListener);
		// reflectModel uses changePlanButton, cancelSubscriptionButton and
		// subscriptionPlanSection, so it must stay after they are assigned above. The adapter
		// attached next reads the planItems it has just built.
		reflectModel();
		
		planList = (ListView) findViewById(R.id.plan_list);
		planAdapter = new PlanAdapter();
		planList.setAdapter(planAdapter);

		final SubscriptionSettingsActivity  activity = this;
		SkuDetailsRequest skuRequest = billingComponents.getSkuDetailsRequest();
		// addOnce: the listener handles one finish of the request, then rebuilds the rows so the
		// month and year rows can pick up their prices from getSkuDetailsList.
		skuRequest.onFinishSignal.addOnce(new EventListener(){
			@Override
			public void onEvent(Object event) {
				handleEvent((Event)event);
			}

			public void handleEvent (Event e) {
				if (Log.debug) {
					Toast.makeText(activity, "Sku loaded", Toast.LENGTH_SHORT).show();
				}
				reflectModel();
				planAdapter.notifyDataSetChanged();
			}
		});

		// The request is started only after the listener is attached, so a finish signaled during
		// start still reaches it.
		skuRequest.start();
	}

	/**
	 * Hands the current purchase to the same manageSubscription call as cancelSubscription. It
	 * throws IllegalStateException when there is no current purchase.
	 */
	private void restoreSubscription () {
		BillingComponents bc = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo si = bc.getSubscriptionInfo();
		Purchase activeSubscriptionPurchase = si.getCurrentPurchase();
		if (activeSubscriptionPurchase == null) {
			throw new IllegalStateException("No subscription, can't restore");
		}

		bc.manageSubscription(activeSubscriptionPurchase);
	}

	/**
	 * reflectModel shows the cancel button only for an auto-renewing purchase. With no current
	 * purchase this throws instead of calling manageSubscription.
	 */
	private void cancelSubscription () {
		BillingComponents bc = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo si = bc.getSubscriptionInfo();
		Purchase activeSubscriptionPurchase = si.getCurrentPurchase();
		if (activeSubscriptionPurchase == null) {
			throw new IllegalStateException("No subscription, can't cancel");
		}

		bc.manageSubscription(activeSubscriptionPurchase);

	}

	@Override
	protected void doDestroy() {
		HostApp.getInstance().getBillingComponents().getBillingController().onChange.remove(purchaseListener);
	}

	/**
	 * Asks for fresh purchases each time the screen comes to the front. The onChange listener
	 * added in doCreate redraws the screen on the controller's change events.
	 */
	protected void onResume () {
		super.onResume();
		HostApp.getInstance().getBillingComponents().getBillingController().refreshPurchases();
	}


	/**
	 * Launches a "subs" billing flow for the year SKU, with the month SKU as the one being
	 * replaced. It does not read planItems, so selectPlan's rule that the button is enabled only
	 * for the yearly row is what ties the flow to the selection.
	 */
	private void changePlan () {
		Log.log("onUpdateSubscription");

		BillingComponents bc = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo si = bc.getSubscriptionInfo();
		BillingController billingController = bc.getBillingController();

		ArrayList<String> oldSkuList = new ArrayList();
		oldSkuList.add(si.getMonthSku());

		// start the subscription upgrade/downgrade flow
		billingController.launchBillingFlow(this, si.getYearSku(), oldSkuList, "subs");
	}

	/**
	 * Derives every visible state from the current purchase. Example: a monthly, auto-renewing
	 * purchase hides the cancelled section, shows the cancel button and the plan section, and
	 * rebuilds two rows. A yearly purchase hides the plan section and leaves planItems empty.
	 */
	private void reflectModel () {
		BillingComponents bc = HostApp.getInstance().getBillingComponents();
		final SubscriptionInfo si = bc.getSubscriptionInfo();
		Purchase activeSubscriptionPurchase = si.getCurrentPurchase();

		HostSettings hostSettings = HostApp.getInstance().getSettings();

		View subscriptionCancelledSection = findViewById(R.id.subscription_cancelled_section);
		// isCancelled below differs from this flag: it is also true when there is no purchase at
		// all, which hides the cancel button in that case.
		boolean hasCancelledSubscription = activeSubscriptionPurchase != null && activeSubscriptionPurchase.isAutoRenewing() == false;
		subscriptionCancelledSection.setVisibility(hasCancelledSubscription ? View.VISIBLE : View.GONE);

		boolean hasSubscription = activeSubscriptionPurchase != null;
		boolean hasMonthlySubscription = hasSubscription && ObjectUtils.equals(activeSubscriptionPurchase.getSku(), si.getMonthSku());
		boolean isCancelled = activeSubscriptionPurchase == null || !activeSubscriptionPurchase.isAutoRenewing();
		Log.logFormat("SubscriptionSettingsActivity", "reflectModel: current sub=%s, cancelled=%b", activeSubscriptionPurchase == null ? null : activeSubscriptionPurchase.getSku(), isCancelled);
		cancelSubscriptionButton.setVisibility(hasSubscription && !isCancelled ? View.VISIBLE : View.GONE);
		// The plan section appears with no purchase or with a monthly one. Any other SKU hides it,
		// since only the month-to-year change is offered.
		boolean showSubscriptionInfo = hasSubscription == false || hasMonthlySubscription;
		subscriptionPlanSection.setVisibility(showSubscriptionInfo ? View.VISIBLE  : View.GONE);

		// Cleared on every call so repeated updates never stack rows. When the section is hidden,
		// the list stays empty.
		planItems.clear();

		if (showSubscriptionInfo) {
			List<SkuDetails> skuDetailsList = bc.getBillingController().getSkuDetailsList();

			SkuDetails monthlySkuDetails = CollectionUtils.find(skuDetailsList, new CollectionUtils.Condition<SkuDetails>() {
				@Override
				protected boolean condition() {
					return ObjectUtils.equals(si.getMonthSku(), item.getSku());
				}
			});

			String priceTemplate = "(%s)";
			// With month details not yet loaded, the price part is "", so the title becomes "1
			// Month " with a trailing space.
			String monthlyPrice = monthlySkuDetails == null ? "" : String.format(priceTemplate, monthlySkuDetails.getPrice());
			PlanItem plan = new PlanItem(Strings.get("1 Month") + " " + monthlyPrice, Strings.get("Current plan"));
			plan.selected = false;
			planItems.add(plan);

			SkuDetails yearlySkuDetails = CollectionUtils.find(skuDetailsList, new CollectionUtils.Condition<SkuDetails>() {
				@Override
				protected boolean condition() {
					return ObjectUtils.equals(si.getYearSku(), item.getSku());
				}
			});

			String yearlyPrice;
			String yearlySummary;

			// Both the yearly price and the savings summary need the month and year details, so if
			// either is missing both stay empty.
			if (monthlySkuDetails == null || yearlySkuDetails == null) {
				yearlyPrice = "";
				yearlySummary = "";
			}
			else {

				// A host setting chooses between the yearly price shown per month, e.g. "(<monthly
				// amount> / Month)", and the plain yearly price.
				boolean showMonthPrice = hostSettings.getBoolean("show_month_price_for_yearly_subscription");
				if (showMonthPrice) {
					String yearlyMonthlyCost = PriceFormatter.formatMonthlyPrice(yearlySkuDetails, yearlySkuDetails.getPriceAmountMicros()) + " / " + Strings.get("Month");
                    yearlyPrice = String.format(priceTemplate, yearlyMonthlyCost);
                }
				else {
                    yearlyPrice = String.format(priceTemplate, yearlySkuDetails.getPrice());
                }

				// The summary compares the month SKU against the yearly price in micros, as
				// computed by PriceFormatter.
				yearlySummary = PriceFormatter.formatSavings(monthlySkuDetails, yearlySkuDetails.getPriceAmountMicros());
			}
			plan = new PlanItem(Strings.get("1 Year") + " " + yearlyPrice, yearlySummary);
			// The yearly row starts selected on every rebuild, so an earlier pick is reset, and
			// selectPlan enables Change plan again.
			plan.selected = true;
			planItems.add(plan);
			selectPlan(1);

			if (Log.debug) {
				if (monthlySkuDetails == null) {
					Toast.makeText(this, "Sku NOT loaded yet", Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Marks only the row at index as selected and enables Change plan only when index is 1.
	 * Example: selectPlan(0) checks the month row, unchecks the year row and disables the button.
	 * An index outside the list deselects every row.
	 */
	private void selectPlan(int index) {
		int selectedIndex = -1;
		for (int i = 0, n = planItems.size(); i < n; i++) {
			PlanItem item = planItems.get(i);
			item.selected = i == index;
			if (i == index) selectedIndex = i;
		}

		changePlanButton.setEnabled(selectedIndex == 1);
	}

	/**
	 * One row of the plan list. selected is read by PlanAdapter and written by reflectModel and
	 * selectPlan.
	 */
	private static class PlanItem {
		public String title;
		public String summary;
		public boolean selected;

		public PlanItem (String title, String summary) {
			this.title = title;
			this.summary = summary;
		}
	}

	/**
	 * Renders planItems through CheckedPropertyView rows and routes a check back into selectPlan.
	 * The item id is just the position.
	 */
	private class PlanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return planItems.size();
		}

		@Override
		public Object getItem(int position) {
			return planItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Views are inflated only when the ListView has none to recycle.
			if (view == null) {
				final LayoutInflater inflater =
						(LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.subscription_plan_list_item, parent, false);
			}

			PlanItem item = planItems.get(position);
			CheckedPropertyView planItemView = (CheckedPropertyView)view;
			planItemView.setTitle(item.title);
			planItemView.setSummary(item.summary);
			// The old listener is removed before setChecked, because a recycled view may still
			// carry a listener bound to another position, and setting its state would otherwise
			// call selectPlan for that stale row.
			planItemView.setOnCheckedChangeListener(null);

			planItemView.setChecked(item.selected);

			// Any check change selects this row and redraws all rows, so the other row's check is
			// cleared.
			planItemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selectPlan(position);
					PlanAdapter.this.notifyDataSetChanged();
				}
			});

			// A tap only checks the row. Selection then flows through the checked-change listener
			// above.
			planItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedPropertyView)v).setChecked(true);
				}
			});

			return view;
		}
	}
	
}
