package yo.activity.subscription;

import com.android.billingclient.api.SkuDetails;

import java.text.NumberFormat;
import java.util.Currency;

import rs.lib.locale.Strings;

/**
 * Price texts in the currency of the product's details.
 */
public class PriceFormatter {
	/**
	 * A twelfth of the yearly price, e.g. "$0.83" for $9.99.
	 */
	public static String formatMonthlyPrice(SkuDetails details, long yearMicros) {
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(details.getPriceCurrencyCode()));
		return format.format(yearMicros / 12 / 1000000.0);
	}

	/**
	 * What a year saves against twelve months, e.g. "Save 58%" for $9.99 a year against $1.99 a
	 * month.
	 */
	public static String formatSavings(SkuDetails monthDetails, long yearMicros) {
		long twelveMonths = monthDetails.getPriceAmountMicros() * 12;
		return Strings.format(Strings.get("Save {0}%"), Math.round(100.0 * (twelveMonths - yearMicros) / twelveMonths));
	}
}
