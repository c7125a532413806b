// Stand-in for Google Mobile Ads' AdMobAdapter (not served here): the key of the AdMob network
// extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
