package yo.activity.subscription;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.android.billingclient.api.*;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import yo.activity.*;
import yo.host.HostApp;

/** Helpers of the billing tests; the billing stand-in is emptied after each test. */
public abstract class BillingTestBase {
	/** Consent given before: the main screen shows no consent form. */
	@Before
	public void consentGiven() {
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
	}

	@After
	public void emptyBilling() {
		BillingClient.setForTest(new ArrayList<>(), new ArrayList<>());
	}

	/** Purchase (or none), month $1.99 and year $9.99 (+ more) to the billing stand-in; re-queries. */
	public static void give(Purchase purchase, String more) throws Exception {
		BillingClient.setForTest(purchase == null ? new ArrayList<>() : Arrays.asList(purchase), Arrays.asList(
				new SkuDetails("{productId:month,price:'$1.99',price_amount_micros:1990000}"),
				new SkuDetails("{productId:year,price:'$9.99',price_amount_micros:9990000,price_currency_code:USD" + more + "}")));
		refresh();
	}

	/** Only this purchase, no re-query. */
	public static void own(Purchase purchase) {
		BillingClient.setForTest(Arrays.asList(purchase), new ArrayList<>());
	}

	public static void refresh() {
		HostApp.getInstance().getBillingComponents().getBillingController().refreshPurchases();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SharedPreferences.Editor prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit();
	}

	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the main screen's menu entry (page -1) or HostActivity.showSubscription(page) started. */
	public static Intent fromMain(int menuId, int page) {
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		if (page < 0) shadowOf(main.get()).clickMenuItem(menuId);
		else ((HostActivity) main.get().getFragment()).showSubscription(page);
		main.pause().stop().destroy();
		return started();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the visible views; a checkable shows as (x) or ( ). */
	public static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof CompoundButton) return ((CompoundButton) view).isChecked() ? "(x)" : "( )";
		if (view instanceof TextView) return ((TextView) view).getText() + ";";
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text += text(((ViewGroup) view).getChildAt(i));
		return text;
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** The last billing flow launched. */
	public static String flow() {
		String flow = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("rs")) if (item.msg.startsWith("launchBillingFlow: ")) flow = item.msg.substring(19);
		return flow;
	}
}
