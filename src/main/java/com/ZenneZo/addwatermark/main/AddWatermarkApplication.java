/*
 * Sets up app-wide services when the process starts. It installs multidex, initializes Firebase,
 * then builds the billing manager with one consumable product and four subscription products named
 * by string resources, and finally builds the ad manager. The order in onCreate matters:
 * isPremiumAvailable reads billingDataSource, so ads can only be configured after billing exists.
 * Both managers are public fields that other code reaches through the application object.
 */
package com.ZenneZo.addwatermark.main;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import ads.AdManager;
import app.billing.BillingManager;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.google.firebase.FirebaseApp;

public class AddWatermarkApplication extends Application {
    /**
     * Built in onCreate from the result of isPremiumAvailable at that moment, so the premium flag
     * it receives is a startup snapshot.
     */
    public AdManager ads;
    public BillingManager billingDataSource;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Multidex has to be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    /**
     * True as soon as any one of the five product ids is purchased, including the coins
     * consumable; the checks stop at the first match. Calling this before onCreate assigns
     * billingDataSource throws a NullPointerException.
     */
    public boolean isPremiumAvailable() {
        return billingDataSource.isSkuPurchased(getResources().getString(R.string.SIMPLY_SUBS_1_YEAR)) ||
                billingDataSource.isSkuPurchased(getResources().getString(R.string.SIMPLY_SUBS_1_MONTH)) ||
                billingDataSource.isSkuPurchased(getResources().getString(R.string.SIMPLY_SUBS_6_MONTH)) ||
                billingDataSource.isSkuPurchased(getResources().getString(R.string.SIMPLY_SUBS_3_MONTH)) ||
                billingDataSource.isSkuPurchased(getResources().getString(R.string.SIMPLY_CONSUMABLES_COINS));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialized first so that later setup can rely on it.
        FirebaseApp.initializeApp(AddWatermarkApplication.this);
        billingDataSource = BillingManager.getInstance(
                this,
                new String[]{getResources().getString(R.string.SIMPLY_CONSUMABLES_COINS)},
                new String[]{
                        getResources().getString(R.string.SIMPLY_SUBS_1_YEAR),
                        getResources().getString(R.string.SIMPLY_SUBS_1_MONTH),
                        getResources().getString(R.string.SIMPLY_SUBS_6_MONTH),
                        getResources().getString(R.string.SIMPLY_SUBS_3_MONTH)
                },
                null,
                getResources().getString(2131886147));

        // Banner, interstitial, reward and native unit ids come from string resources, and errors
        // go to ErrorLogger.
        ads = AdManager.create(this, isPremiumAvailable(), this.getPackageName())
                .setBannerId(getString(R.string.SIMPLY_BANNER_MAIN_ADS))
                .setInterstitialId(getString(R.string.SIMPLY_INTERSTITIAL_MAIN_ADS))
                .setRewardId(getString(R.string.SIMPLY_REWARD_MAIN_ADS))
                .setNativeId(getString(R.string.SIMPLY_NATIVE_MAIN_ADS))
                .setErrorListener(new ErrorLogger())
                .build();
    }
}
