/*
 * Stand-in for the in-house ads library's AdManager, which is not served. No ads are shown here:
 * banners stay empty and interstitial or rewarded calls call their callbacks straight back.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import callback.PurchaseFlowCallback;
import callbacks.ShareCallback;
import listeners.ClickListener;

public class AdManager {
    private boolean premiumStatus;
    private AdErrorListener errorListener;

    private AdManager(Builder builder) {
        this.premiumStatus = builder.premium;
        this.errorListener = builder.errorListener;
    }

    public static Builder create(Context context, boolean isPremium, String packageName) {
        return new Builder(isPremium);
    }

    /** Sets the ad SDK up for an activity; the stand-in has nothing to set up. */
    public void initialize(Activity activity) {
    }

    /** Would load a banner into the container; no ads here, so the container stays empty. */
    public AdBanner loadBanner(ViewGroup container, int type, boolean adaptive) {
        return new AdBanner();
    }

    public void updatePremiumStatus(boolean premium) {
        this.premiumStatus = premium;
    }

    /** Shows a banner in container; the stand-in's banner is empty. */
    public AdBanner showBanner(ViewGroup container, int type, boolean adaptive) {
        return new AdBanner();
    }

    /** Would show a native banner styled by config in container; the stand-in shows none. */
    public void setupBanner(Activity activity, ViewGroup container, AdConfig.AdConfigBuilder config) {
    }

    public BannerAd loadBannerAd(ViewGroup container) {
        return new BannerAd();
    }

    /** The Compose screen's banner (SharedImagesActivity); empty here as the others. */
    public AdBanner loadBannerAd(ViewGroup container, int type, boolean adaptive) {
        return new AdBanner();
    }

    public boolean getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(boolean premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    /** Shows the "more apps" panel in container; the stand-in shows none. */
    public void showMoreAppsAd(Activity activity, ViewGroup container, MoreAppsAd.Config config) {
    }

    /** No interstitial here: the callback shares at once. */
    public void showInterstitialAd(Activity activity, ShareCallback callback) {
        callback.shareImage();
    }

    /** No interstitial here: the listener goes on at once. */
    public void showInterstitial(Activity activity, int type, ClickListener listener) {
        listener.openShareScreen();
    }

    /** No rewarded ad here: the ad is over at once and earns no reward. */
    public void showRewardedAd(Activity activity, int type, PurchaseFlowCallback callback) {
        callback.onAdDismissed();
    }

    public static class Builder {
        private final boolean premium;
        private AdErrorListener errorListener;

        Builder(boolean premium) {
            this.premium = premium;
        }

        public Builder setBannerId(String id) {
            return this;
        }

        public Builder setInterstitialId(String id) {
            return this;
        }

        public Builder setRewardId(String id) {
            return this;
        }

        public Builder setNativeId(String id) {
            return this;
        }

        public Builder setErrorListener(AdErrorListener listener) {
            this.errorListener = listener;
            return this;
        }

        public AdManager build() {
            return new AdManager(this);
        }
    }
}
