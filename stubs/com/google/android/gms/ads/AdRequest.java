// Stand-in for Google Mobile Ads' AdRequest (not served here): what a request asks for.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * addTestDevice records nothing in this stub, unlike the SDK's builder, which marks the device for
 * test ads.
 */
public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	private final Map<Class<?>, Bundle> extras;
	private final Location location;

	private AdRequest(Builder builder) {
		extras = builder.extras;
		location = builder.location;
	}

	public Bundle getNetworkExtrasBundle(Class<?> adapter) {
		return extras.get(adapter);
	}

	public Location getLocation() {
		return location;
	}

	public static class Builder {
		private final Map<Class<?>, Bundle> extras = new HashMap<>();
		private Location location;

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
			extras.put(adapter, bundle);
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
