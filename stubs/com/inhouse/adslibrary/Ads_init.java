/*
 * Stand-in for Ads_init of the in-house ads library (com.inhouse.adslibrary), which is not served:
 * its interstitial and "more apps" loading. No ad is ever loaded or shown here.
 */
package com.inhouse.adslibrary;

import android.content.Context;

public class Ads_init {
    public Ads_init(String applicationId, String secretKey) {
    }

    public static boolean isMoreAppsLoaded() {
        return false;
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String devName) {
    }

    public void loadInterstitialAds(String packageName) {
    }
}
