// Stand-in for the Google consent SDK's ConsentForm (not served here): a plain dialog that offers
// the options the builder asked for and stores the chosen status (ad-free stores none).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the consent SDK, which loads its form into a web view, this stub shows a plain list
 * dialog and never calls onConsentFormError.
 */
public class ConsentForm {
	private final Context context;
	private final ConsentFormListener listener;
	private final List<String> labels;
	private final List<ConsentStatus> statuses;

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
		labels = builder.labels;
		statuses = builder.statuses;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle("Ads and your data")
				.setCancelable(false)
				.setItems(labels.toArray(new String[0]), (dialog, which) -> {
					ConsentStatus status = statuses.get(which);
					boolean adFree = status == null;
					if (adFree) status = ConsentStatus.UNKNOWN;
					else ConsentInformation.getInstance(context).setConsentStatus(status);
					listener.onConsentFormClosed(status, adFree);
				})
				.show();
		listener.onConsentFormOpened();
	}

	public static class Builder {
		private final Context context;
		private ConsentFormListener listener;
		private final List<String> labels = new ArrayList<>();
		private final List<ConsentStatus> statuses = new ArrayList<>();

		/**
		 * privacyUrl is ignored here, while the SDK's form links to it.
		 */
		public Builder(Context context, URL privacyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			return option("Personalized ads", ConsentStatus.PERSONALIZED);
		}

		public Builder withNonPersonalizedAdsOption() {
			return option("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
		}

		public Builder withAdFreeOption() {
			return option("Ad-free", null);
		}

		private Builder option(String label, ConsentStatus status) {
			labels.add(label);
			statuses.add(status);
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
