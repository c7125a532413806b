/*
 * Shows the upgrade screen: a paging carousel of feature slides with dots, plus month, year and
 * lifetime purchase buttons whose prices come from store SKU details. doCreate builds the header
 * and buttons, then subscribes to the app-wide SubscriptionInfo and BillingController change
 * events and starts the SKU details request; doDestroy removes those subscriptions and cancels the
 * request. A billing refresh re-runs updateButtonStates, which ends in updatePrices, while any
 * subscription change closes the screen. The saleMode intent extra reduces the layout to a single
 * enlarged year offer, and a remind-later checkbox decides in doDestroy when the sale screen comes
 * back. Purchases go through launchPurchase, which passes any auto-renewing SKU as the one being
 * replaced.
 */
package yo.activity.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rs.lib.Log;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.Strings;
import rs.lib.task.RequestEvent;
import rs.lib.task.SkuDetailsRequest;
import rs.lib.util.DisplayUtils;
import rs.lib.util.ObjectUtils;

import yo.app.free.R;
import yo.host.HostApp;
import yo.host.HostSettings;
import yo.host.billing.BillingComponents;
import yo.host.billing.BillingController;
import yo.host.billing.SubscriptionInfo;
import yo.host.model.options.Preferences;
import yo.host.model.options.TimeUtils;
import yo.host.ui.NoAdsDialogs;
import yo.lib.android.BaseActivity;
import yo.lib.android.view.YoDotsView;
import yo.lib.skyeraser.io.StreamUtils;

public class SubscriptionActivity extends BaseActivity {
	/**
	 * Index of the page shown in the pager. It starts from pageIndex, is kept in step by
	 * onPageSelected and is advanced by the auto-scroll runnable.
	 */
	private int currentPage;
	protected boolean portrait;
	private boolean largeScreen;
	private ViewPager pager;
	private YoDotsView dotsView;
	/**
	 * Decided once in doCreate and read by the pager adapter each time it builds a page.
	 */
	private boolean showImages;
	private SkuDetailsRequest skuDetailsRequest;
	/**
	 * Any BillingController change re-reads purchase state and prices through updateButtonStates.
	 */
	private EventListener billingRefreshListener = new EventListener() {
		@Override
		public void onEvent(Object e) {
			onEventReceived((Event)e);
		}

		public void onEventReceived(Event event) {
			onBillingRefresh(event);
		}
	};
	private SkuDetailsRequest.RequestCallback skuDetailsCallback = new SkuDetailsRequest.RequestCallback() {
		@Override
		public void onFinish(RequestEvent event) {
			SkuDetailsRequest request = event.getRequest();
			// Detaches the callback so it runs once for this attachment. A cancelled request, or
			// one that ends with an error, leaves the prices as they are.
			request.onFinishCallback = null;
			if(request.isCancelled()) return;
			boolean error = request.getError() != null;
			Log.log("SubscriptionActivity.onRequestSkuDetailsFinish(): error=" + error);
			if (error) return;
			updatePrices();
		}
	};
	private EventListener subscriptionChangeListener = new EventListener() {
		@Override
		public void onEvent(Object e) {
			onEventReceived((Event)e);
		}

		public void onEventReceived(Event event) {
			onSubscriptionChange();
		}
	};
	/**
	 * Start page from the pageIndex intent extra, default 0. It is copied into currentPage only
	 * when the pager is set up.
	 */
	private int pageIndex = 0;
	/**
	 * Comes from the saleMode intent extra and drives which buttons show and how big they are. It
	 * is separate from SubscriptionInfo.isSale(), which setupButtons reads for the banner text and
	 * colors.
	 */
	private boolean saleMode = false;
	/**
	 * Comes from the reminder extra. Together with saleMode it makes the remind-later checkbox
	 * visible.
	 */
	private boolean reminder = false;
	/**
	 * Cleared by a user drag and by onStop, and set again from useDots in onStart. scrollDirection
	 * holds +1 or -1 and flips at either end of the item list.
	 */
	private boolean autoScrollEnabled = true;
	private int scrollDirection = 1;
	private boolean useDots = true;
	/**
	 * Created on the thread that constructs the activity, so the auto-scroll runnables run there
	 * and can move the pager.
	 */
	private Handler handler = new Handler();
	private CheckBox showAgainCheckBox;
	/**
	 * Slides for the carousel. Only setupPager fills it, so it stays empty when useDots is false.
	 */
	private List<SubscriptionItem> items = new ArrayList<>(4);
	/**
	 * When true, SKU details come from a bundled asset, and prices are filled during doCreate
	 * without waiting for the request.
	 */
	private boolean mockMode = false;

	public SubscriptionActivity() {
		super(HostApp.getInstance().launchTask);
	}

	@Override
	protected void doCreate(Bundle bundle) {
		setContentView(R.layout.subscription_activity);
		pageIndex = getIntent().getIntExtra("pageIndex", 0);
		saleMode = getIntent().getBooleanExtra("saleMode", false);
		reminder = getIntent().getBooleanExtra("reminder", false);
		largeScreen = getResources().getBoolean(R.bool.large_screen);
		portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Slide images appear in portrait or on large screens. In landscape on a small screen each
		// page shows only its title and description.
		showImages = portrait || getResources().getBoolean(R.bool.large_screen);
		// On large screens the window is sized to the display minus the navigation bar. For
		// example, a 1200x1920 portrait display with a 96 px bar gives a 1200x1824 window.
		if(largeScreen) {
			int width = getScreenWidth();
			int height = getScreenHeight();
			getWindow().setLayout(width, height);
		}
		// setupHeader runs before setupButtons, and the buttons are wired before
		// updateButtonStates fills their labels and enabled states. Prices may stay blank until
		// the SKU request below finishes.
		setupHeader();
		setupButtons();
		updateButtonStates();
		if(mockMode) {
			updatePrices();
		}
		TextView restorePurchases = (TextView)findViewById(R.id.restore_purchases);
		restorePurchases.setText(Strings.get("Restore purchases"));
		restorePurchases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				restorePurchases();
			}
		});
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		BillingController billingController = components.getBillingController();
		// The listeners are attached before the request starts, and doDestroy removes these same
		// instances.
		subscriptionInfo.onChange.add(subscriptionChangeListener);
		billingController.onChange.add(billingRefreshListener);
		skuDetailsRequest = components.getSkuDetailsRequest();
		// Set before start; skuDetailsCallback clears it again when the request finishes.
		skuDetailsRequest.onFinishCallback = skuDetailsCallback;
		skuDetailsRequest.start();
	}

	@Override
	protected void doDestroy() {
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		BillingController billingController = components.getBillingController();
		// Removes the instances added in doCreate, so the app-wide objects stop holding and
		// calling into this destroyed activity.
		subscriptionInfo.onChange.remove(subscriptionChangeListener);
		billingController.onChange.remove(billingRefreshListener);
		// A running request is cancelled, and the callback ignores a cancelled finish.
		if(skuDetailsRequest.isRunning()) {
			skuDetailsRequest.cancel();
		}
		skuDetailsRequest = null;
		// The checkbox is visible only when both saleMode and reminder were set. Unchecking it
		// leaves the stored reminder untouched. For example, a stored interval of 10 (in
		// TimeUtils.now() units) gives a reminder at now + 10 and stores 20 for the next time.
		if(saleMode && showAgainCheckBox.getVisibility() == View.VISIBLE) {
			if(showAgainCheckBox.isChecked()) {
				long current = TimeUtils.now();
				long delay = Preferences.getReminderInterval(Preferences.SALE_REMINDER);
				// remind after the current interval and double the stored interval
				Preferences.setReminderInterval(Preferences.SALE_REMINDER, delay * 2);
				Preferences.setReminderTime(Preferences.SALE_REMINDER, current + delay);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Auto-scroll resumes only when the pager exists. onStop turns it off and removes the
		// pending runnable, so a quick restart runs one chain.
		autoScrollEnabled = useDots;
		scheduleAutoScroll();
	}
	
	@Override
	protected void onStop() {
		// The running runnable returns early once this flag is false, and
		// removeCallbacksAndMessages(null) drops any pending one.
		autoScrollEnabled = false;
		handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * Builds the pager (only when useDots is set), the close button, the dots and the remind
	 * checkbox. The dots count comes from items, so setupPager has to run first.
	 */
	private void setupHeader() {
		if(useDots) {
			setupPager();
		}
		View closeButton = findViewById(R.id.overlapping_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		closeButton.setVisibility(View.VISIBLE);
		dotsView = (YoDotsView)findViewById(R.id.dots);
		dotsView.setVisibility(useDots ? View.VISIBLE : View.GONE);
		if(useDots) {
			dotsView.setDrawableRes(R.drawable.ic_subscription_pager_circle_bg);
			dotsView.setItemsCount(items.size());
			dotsView.setSelected(currentPage);
		}
		// Checked by default, so leaving the sale screen without touching it schedules a reminder
		// in doDestroy.
		CheckBox showAgainCheckBox = (CheckBox) findViewById(R.id.show_again);
		showAgainCheckBox.setVisibility(saleMode && reminder ? View.VISIBLE : View.GONE);
		showAgainCheckBox.setChecked(true);
		showAgainCheckBox.setText(Strings.get("Remind Me Later"));
		this.showAgainCheckBox = showAgainCheckBox;
	}

	private void setupPager() {
		// Four fixed slides. Their order sets the meaning of the pageIndex extra; for example, 3
		// opens on the radar and map slide.
		items.add(new SubscriptionItem(R.drawable.new_york_no_ads, Strings.get("Remove ads"), Strings.get("Get rid of these pesky ads")));
		items.add(new SubscriptionItem(R.drawable.all_landscapes_available, Strings.get("All landscapes available"), Strings.get("No limits!")));
		items.add(new SubscriptionItem(R.drawable.notification_forecast, Strings.get("Forecast in notification area"), Strings.get("No limits!")));
		items.add(new SubscriptionItem(R.drawable.radar_preview, Strings.get("Radar") + " / " + Strings.get("Map"), Strings.get("No limits!")));
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new ItemPagerAdapter());
		currentPage = pageIndex;
		pager.setCurrentItem(currentPage);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				dotsView.setSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A user drag stops auto-scroll until the next onStart.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					autoScrollEnabled = false;
				}
			}
		});
	}

	private void setupButtons() {
		SubscriptionInfo subscriptionInfo = HostApp.getInstance().getBillingComponents().getSubscriptionInfo();
		// isSaleMode is the store-side sale flag and picks the banner text and colors. saleMode,
		// from the intent, picks which buttons show and how they are sized.
		boolean isSaleMode = subscriptionInfo.isSale();
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(Strings.get("Remove limitations"));
		SubscriptionButton monthButton = (SubscriptionButton)findViewById(R.id.month_button);
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyMonth();
			}
		});
		// In sale mode only the year offer remains: the month and lifetime buttons and the
		// one-time-payment note are hidden.
		monthButton.setVisibility(saleMode ? View.GONE : View.VISIBLE);
		SubscriptionButton yearButton = (SubscriptionButton)findViewById(R.id.year_button);
		yearButton.setColor(ContextCompat.getColor(getApplication(), R.color.subscription_green));
		int yearHeight = 0;
		if(saleMode) {
			ViewGroup.LayoutParams layoutParams = yearButton.getLayoutParams();
			// Height is scaled by 1.5 and truncated to int, so 56 px becomes 84. The result is
			// kept to pad the text below the button.
			layoutParams.height *= 1.5;
			yearHeight = layoutParams.height;
			yearButton.setLayoutParams(layoutParams);
		}
		yearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyYear();
			}
		});
		TextView yearAboveText = (TextView)findViewById(R.id.year_above_text);
		int bgColor = R.color.subscription_light_green_background;
		int aboveTextBackgroundColor = isSaleMode ? R.color.white : R.color.subscription_light_green_background;
		int aboveTextColor = isSaleMode ? R.color.subscription_sale_color : R.color.subscription_dark_green;
		if(saleMode) {
			aboveTextBackgroundColor = R.color.transparent;
			aboveTextColor = R.color.subscription_sale_color;
			// Measured with unspecified specs to get the text's natural height. The layout height
			// is then set to 1.5 times that, so 40 px becomes 60.
			yearAboveText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams layoutParams = yearAboveText.getLayoutParams();
			layoutParams.height = (int) (yearAboveText.getMeasuredHeight() * 1.5);
			yearAboveText.setLayoutParams(layoutParams);
		}
		yearAboveText.setTextColor(ContextCompat.getColor(getApplication(), aboveTextColor));
		yearAboveText.getBackground().setAlpha(isSaleMode ? 0 : 1);
		yearAboveText.getBackground().setColorFilter(ContextCompat.getColor(getApplication(), aboveTextBackgroundColor), PorterDuff.Mode.SRC_OVER);
		long percent = HostApp.getInstance().getSettings().getSalePercent();
		String popular = Strings.get("Popular");
		// The sale percent from host settings fills the {0} slot; for example, 30 yields the 30%
		// off banner.
		String rebate = Strings.format("Sale! {0}% off", "" + percent);
		String text = isSaleMode ? rebate : popular;
		yearAboveText.setText(text);
		TextView yearBelowText = (TextView)findViewById(R.id.year_below_text);
		View yearBelowTextContainer = findViewById(R.id.year_below_text_container);
		int yearBelowTextBackgroundColor = saleMode ? R.color.transparent : bgColor;
		int textColor = saleMode ? R.color.subscription_bright_grey : R.color.subscription_dark_green;
		yearBelowText.setTextColor(ContextCompat.getColor(getApplication(), textColor));
		yearBelowText.getBackground().setColorFilter(ContextCompat.getColor(getApplication(), yearBelowTextBackgroundColor), PorterDuff.Mode.SRC_OVER);
		yearBelowText.getBackground().setAlpha(saleMode ? 0 : 1);
		if(saleMode) {
			// Top padding equal to the enlarged year button height pushes the below-button text
			// under that button.
			yearBelowTextContainer.setPadding(
					yearBelowTextContainer.getPaddingLeft(),
					yearHeight,
					yearBelowTextContainer.getPaddingRight(),
					yearBelowTextContainer.getPaddingBottom()
			);
			yearBelowText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams layoutParams = yearBelowText.getLayoutParams();
			layoutParams.height = (int) (yearBelowText.getMeasuredHeight() * 1.5);
			yearBelowText.setLayoutParams(layoutParams);
		}
		// Hidden until updatePrices decides. It then becomes VISIBLE or INVISIBLE, so its space is
		// kept once prices are processed.
		yearBelowText.setVisibility(View.GONE);
		SubscriptionButton foreverButton = (SubscriptionButton)findViewById(R.id.forever_button);
		foreverButton.setVisibility(saleMode ? View.GONE : View.VISIBLE);
		foreverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyLifetime();
			}
		});
		TextView foreverBottomText = (TextView)findViewById(R.id.forever_bottom_text);
		foreverBottomText.setVisibility(saleMode ? View.GONE : View.VISIBLE);
		foreverBottomText.setTextColor(ContextCompat.getColor(getApplication(), R.color.subscription_blue));
		foreverBottomText.getBackground().setAlpha(1);
		foreverBottomText.getBackground().setColorFilter(ContextCompat.getColor(getApplication(), R.color.subscription_light_blue_background), PorterDuff.Mode.SRC_OVER);
		text = Strings.get("One time payment");
		foreverBottomText.setText(text);
	}

	/**
	 * Refreshes labels, enabled states and the restore link from the current purchase, then fills
	 * prices. Right texts are cleared first, so a button whose SKU is missing from the details
	 * list shows only its label.
	 */
	private void updateButtonStates() {
		SubscriptionInfo subscriptionInfo = HostApp.getInstance().getBillingComponents().getSubscriptionInfo();
		Purchase purchase = subscriptionInfo.getCurrentPurchase();
		SubscriptionButton monthButton = (SubscriptionButton)findViewById(R.id.month_button);
		monthButton.setLeftText(Strings.get("1 Month"));
		monthButton.setRightText("");
		// The button is disabled only when a purchase exists, its getSku() equals this button's SKU,
		// and its isAutoRenewing() is true. launchPurchase throws in that same case.
		monthButton.setEnabled(purchase == null || !ObjectUtils.equals(purchase.getSku(), subscriptionInfo.getMonthSku()) || !purchase.isAutoRenewing());
		SubscriptionButton yearButton = (SubscriptionButton)findViewById(R.id.year_button);
		yearButton.setLeftText(Strings.get("1 Year"));
		yearButton.setRightText("");
		yearButton.setEnabled(purchase == null || !ObjectUtils.equals(purchase.getSku(), subscriptionInfo.getYearSku()) || !purchase.isAutoRenewing());
		SubscriptionButton foreverButton = (SubscriptionButton)findViewById(R.id.forever_button);
		foreverButton.setLeftText(Strings.get("Lifetime"));
		// The lifetime price is a settings string rather than SKU details, and the button stays
		// enabled; buyLifetime handles the active-subscription case.
		foreverButton.setRightText(HostApp.getInstance().getSettings().getString("full_version_price"));
		foreverButton.setEnabled(true);
		// In debug builds the restore link keeps whatever visibility it already has. Otherwise it
		// is hidden as soon as any purchase is known.
		if(!Log.debug) {
			TextView restorePurchases = (TextView)findViewById(R.id.restore_purchases);
			boolean hasPurchases = subscriptionInfo.hasPurchases;
			restorePurchases.setVisibility(hasPurchases ? View.GONE : View.VISIBLE);
		}
		updatePrices();
	}

	/**
	 * The navigation bar is subtracted from the height in portrait; getScreenWidth subtracts it
	 * from the width in landscape instead.
	 */
	protected int getScreenHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		if (DisplayUtils.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			height -= Math.round(DisplayUtils.getNavigationBarSize(getApplicationContext()));
		}
		return height;
	}

	protected int getScreenWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		if (DisplayUtils.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
			width -= Math.round(DisplayUtils.getNavigationBarSize(getApplicationContext()));
		}
		return width;
	}

	/**
	 * Any change to subscription info closes the screen.
	 */
	private void onSubscriptionChange() {
		Log.log("SubscriptionActivity.onSubscriptionChange()");
		finish();
	}

	/**
	 * Posts one step every 5000 ms, and each step reposts itself while enabled, bouncing between
	 * the ends: with four items the pages go 0,1,2,3,2,1,0. The direction flips only on reaching
	 * page 0 or the last page.
	 */
	private void scheduleAutoScroll() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!autoScrollEnabled) return;
				if (currentPage == 0) {
					scrollDirection = 1;
				} else if (currentPage == items.size() - 1) {
					scrollDirection = -1;
				}
				currentPage += scrollDirection;
				pager.setCurrentItem(currentPage);
				scheduleAutoScroll();
			}
		}, 5000);
	}

	/**
	 * Each page view is inflated on demand and is itself the key object, which is why
	 * isViewFromObject compares identity.
	 */
	private class ItemPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater inflater = (LayoutInflater)collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.subscription_view_pager_item, collection, false);
			SubscriptionItem item = items.get(position);
			ImageView image = (ImageView)layout.findViewById(R.id.image);
			image.setVisibility(showImages?View.VISIBLE:View.GONE);
			if(showImages) {
				image.setImageResource(item.imageId);
			}
			TextView title = (TextView)layout.findViewById(R.id.title);
			title.setText(item.title);
			TextView description = (TextView)layout.findViewById(R.id.description);
			description.setText(item.description);
			collection.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}

	/**
	 * For testing
	 */
	private List<SkuDetails> loadSkuDetails() {
		// Outside mock mode the controller's current list is returned as it is.
		if(!mockMode) {
			BillingComponents components = HostApp.getInstance().getBillingComponents();
			BillingController billingController = components.getBillingController();
			return billingController.getSkuDetailsList();
		}
		try {
			// Reads a JSON array asset, and each element is passed to SkuDetails as its own JSON
			// text. IO or parse failures are rethrown as Error.
			byte[] bytes = StreamUtils.readBytes(getAssets().open("subscriptions/mock_sku_items.json"));
			String json = new String(bytes);
			JSONArray array = new JSONArray(json);
			List<SkuDetails> details = new ArrayList<>();
			for(int i = 0; i < array.length(); i++) {
				SkuDetails skuDetails = new SkuDetails(array.getJSONObject(i).toString());
				details.add(skuDetails);
			}
			return details;
		} catch (IOException e) {
			throw new Error(e);
		} catch (JSONException e) {
			throw new Error(e);
		}
	}

	/**
	 * itemType is passed straight to the billing flow; every caller here uses "subs".
	 */
	private void launchPurchase(String sku, String itemType) {
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		BillingController billingController = components.getBillingController();
		Purchase currentPurchase = subscriptionInfo.getCurrentPurchase();
		boolean hasPurchase = currentPurchase != null && currentPurchase.isAutoRenewing();
		if (hasPurchase && ObjectUtils.equals(currentPurchase.getSku(), sku)) {
			// Both SKUs are recorded as Crashlytics keys before the throw, so the crash report
			// carries them.
			Crashlytics.setString("currentSku", currentPurchase.getSku());
			Crashlytics.setString("sku", sku);
			throw new IllegalStateException("Attempting to buy the current subscription");
		}
		ArrayList<String> oldSkus = null;
		// When a purchase with isAutoRenewing() true exists, its getSku() becomes the only entry of oldSkus.
		// Otherwise null is passed.
		if (hasPurchase) {
			oldSkus = new ArrayList<>();
			oldSkus.add(currentPurchase.getSku());
		}
		billingController.launchBillingFlow(this, sku, oldSkus, itemType);
	}

	/**
	 * Scans the SKU details for the month and year SKUs, writes the month price into its button,
	 * and builds the year button text and the line below it. Values of -1 mark a price that was
	 * not found. There are two results: a plain price with a savings line, or an offer price with
	 * the regular price struck through.
	 */
	private void updatePrices() {
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		List<SkuDetails> details = loadSkuDetails();
		HostSettings settings = HostApp.getInstance().getSettings();
		int length = details.size();
		String priceToDisplay = null;
		String yearDetailsText = null;
		String price = null;
		SkuDetails monthPriceDetails = null;
		long yearPriceMicros = -1;
		long yearPrice = -1;
		long monthPrice = -1;
		for (int i = 0; i < length; i++) {
			SkuDetails skuDetails = details.get(i);
			Log.log("details...\n" + skuDetails);
			String sku = skuDetails.getSku();
			// If the list has the same SKU twice, the later entry wins.
			if (ObjectUtils.equals(subscriptionInfo.getMonthSku(), sku)) {
				SubscriptionButton subscriptionButton = (SubscriptionButton)findViewById(R.id.month_button);
				subscriptionButton.setRightText(skuDetails.getPrice());
				// Amounts are in micros, so 2.99 is stored as 2990000.
				monthPrice = skuDetails.getPriceAmountMicros();
				monthPriceDetails = skuDetails;
			} else if (ObjectUtils.equals(subscriptionInfo.getYearSku(), sku)) {
				yearPrice = skuDetails.getPriceAmountMicros();
				priceToDisplay = skuDetails.getIntroductoryPrice();
				String pricePerYear = skuDetails.getIntroductoryPriceAmountMicros();
				if(pricePerYear!=null && !("".equals(pricePerYear))) {
					// A non-numeric introductory price in micros throws NumberFormatException out
					// of this method.
					yearPriceMicros = Long.parseLong(pricePerYear);
				}
				// This host setting chooses per-month display of the yearly price. It is forced
				// off in sale mode so the yearly total shows.
				boolean showMonthPriceForYearlySubscription = settings.getBoolean(
						"show_month_price_for_yearly_subscription");
				if(saleMode) {
					showMonthPriceForYearlySubscription = false;
				}
				if(showMonthPriceForYearlySubscription) {
					// When an introductory price was given, the displayed price is its per-month
					// form. price is always the per-month form of the regular price.
					if(yearPriceMicros!=-1) {
						price = PriceFormatter.formatMonthlyPrice(skuDetails, yearPriceMicros);
						price += " / " + Strings.get("Month");
						priceToDisplay = price;
					}
					price = PriceFormatter.formatMonthlyPrice(skuDetails, yearPrice);
					price += " / " + Strings.get("Month");
				} else {
					// Otherwise the store's formatted yearly price string is used as is.
					price = skuDetails.getPrice();
				}
				// The year SKU's description is required outside sale mode; without it the year
				// text stays empty.
				yearDetailsText = skuDetails.getDescription();
			}
		}
		// Without a usable introductory price both prices are equal, which selects the plain
		// display below.
		if(yearPriceMicros==-1) {
			yearPriceMicros = yearPrice;
		}
		SubscriptionButton yearSubscriptionButton = (SubscriptionButton)findViewById(R.id.year_button);
		TextView yearBelowText = (TextView)findViewById(R.id.year_below_text);
		// Outside sale mode, all three of month price, year price and description are required. Then
		// monthPriceDetails is non-null for formatSavings.
		boolean saleable = monthPrice!=-1 && yearPrice!=-1 && yearDetailsText != null;
		if(saleMode) {
			// In sale mode only the offer text matters, so a year SKU without an introductory
			// price shows nothing.
			saleable = priceToDisplay != null;
		}
		yearBelowText.setVisibility(saleable?View.VISIBLE:View.INVISIBLE);
		if(saleable) {
			// Outside sale mode with no introductory price, the button shows price and the line
			// below shows the savings against the monthly price. An introductory price with a
			// different amount puts the offer on the button and Regular price with the old price
			// struck through below. Sale mode always takes the second path.
			if(!saleMode && yearPriceMicros == yearPrice) {
				yearSubscriptionButton.setRightText(price);
				yearBelowText.setText(PriceFormatter.formatSavings(monthPriceDetails, yearPrice));
			} else {
				yearSubscriptionButton.setRightText(priceToDisplay);
				String text = Strings.format("Regular price {0}", price);
				SpannableString spannableStr= new SpannableString(text);
				// The strike covers only the price substring, found with indexOf in the formatted
				// text, so the surrounding words stay plain.
				int pos = text.indexOf(price);
				int endPos = pos + price.length();
				StrikethroughSpan span = new StrikethroughSpan();
				spannableStr.setSpan(span, pos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				yearBelowText.setText(spannableStr, TextView.BufferType.SPANNABLE);
			}
		} else {
			// Empty text makes SubscriptionButton hide its price view.
			yearSubscriptionButton.setRightText("");
		}
	}

	private void buyMonth() {
		Log.log("onBuyMonth()");
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		launchPurchase(subscriptionInfo.getMonthSku(), "subs");
	}

	private void buyYear() {
		Log.log("onBuyYear()");
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		launchPurchase(subscriptionInfo.getYearSku(), "subs");
	}

	private void buyLifetime() {
		Log.log("onBuyLifetime()");
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		SubscriptionInfo subscriptionInfo = components.getSubscriptionInfo();
		Purchase purchase = subscriptionInfo.getCurrentPurchase();
		// While a purchase with isAutoRenewing() true exists, the lifetime flow is blocked and the dialog
		// offers to stop the subscription instead.
		if(purchase!=null && purchase.isAutoRenewing()) {
			showActiveSubscriptionDialog(purchase);
			return;
		}
		NoAdsDialogs.startLifetimePurchase(this);
	}

	/**
	 * purchase is final so the neutral button can pass it to manageSubscription. The OK button
	 * adds no action beyond the dialog's own dismiss.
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
				BillingComponents components = HostApp.getInstance().getBillingComponents();
				components.manageSubscription(purchase);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Asks the controller to re-query purchases and restarts the SKU details request. This method
	 * updates no views itself.
	 */
	private void restorePurchases() {
		BillingComponents components = HostApp.getInstance().getBillingComponents();
		BillingController billingController = components.getBillingController();
		billingController.refreshPurchases();
		components.getSkuDetailsRequest().start();
	}

	/**
	 * The event is ignored; every refresh rebuilds button states and prices.
	 */
	private void onBillingRefresh(Event e) {
		updateButtonStates();
	}

}
