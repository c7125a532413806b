// Stand-in for the Google consent SDK's DebugGeography (not served here).
package com.google.ads.consent;

public enum DebugGeography {
	DEBUG_GEOGRAPHY_EEA
}
