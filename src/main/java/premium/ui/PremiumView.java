/*
 * Declares the styling and content setters of a premium purchase screen. They cover the main and
 * scroll-view backgrounds, fonts, the header and features header, the close button, and the offer
 * banner. Further setters cover the yearly, monthly and in-app purchase sections, the terms text,
 * and the recommended, restore and no-thanks controls. It also attaches a view, dismisses, sizes
 * and sets margins, and its getters return GradientDrawable objects for several layouts.
 */
package premium.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public interface PremiumView {
    /**
     * The main background can be set either from a resource id or from a color.
     */
    void setMainBackgroundResId(int resId);
    void setMainBackgroundColor(int color);

    void setCommonFont(Typeface typeface);

    void setHeaderText(String text);
    void setHeaderTextFont(Typeface typeface);
    void setHeaderTextColor(int color);
    void setTextColor(int textColor);
    void setPriceTextColor(int color);
    void setHeaderBackgroundColor(int color);
    void setFeaturesHeaderTextVisibility(int visibility);
    void setFeaturesHeaderText(String text);
    void setHeaderTextSize(int size);
    void setFeaturesHeaderTextColor(int color);
    void setFeaturesHeaderTextSize(int size);

    /**
     * The close button is configured through its drawable, padding, width and height, and
     * ImageView scale type.
     */
    void setCloseButtonDrawable(int resId);
    void setCloseButtonPadding(int padding);
    void setCloseButtonSize(int width, int height);
    void setCloseButtonScaleType(ImageView.ScaleType scaleType);

    void setOfferBannerDrawable(int resId);
    void setOfferBannerColor(int color);
    void setOfferTextColor(int textColor);

    /**
     * Each yearly plan section has its own visibility and text setters; the monthly and in-app
     * sections below follow the same pattern.
     */
    void setYearlyOfferBannerLayoutVisibility(int visibility);
    void setYearlySubsLayoutVisibility(int visibility);
    void setYearlySubsIntroPriceLayoutVisibility(int visibility);
    void setYearlySubsApproxPriceLayoutVisibility(int visibility);
    void setYearlySubsOfferText(String text);
    void setYearlySubsPriceText(String text);
    void setYearlySubsIntroPriceText(String text);
    void setYearlySubsApproxPriceText(String text);

    void setPurchaseButtonTextColor(int color);

    void setYearlySubsPurchaseButtonText(String text);
    void setYearlySubsPurchaseButtonTextColor(int color);

    void setMonthlySubsLayoutVisibility(int visibility);
    void setMonthlySubsIntroPriceLayoutVisibility(int visibility);
    void setMonthlySubsIntroPriceText(String text);
    void setMonthlySubsPriceText(String text);
    void setMonthlySubsPurchaseButtonText(String text);
    void setMonthlySubsPurchaseButtonTextColor(int color);

    void setInAppItemPurchaseLayoutVisibility(int visibility);
    void setInAppItemPriceText(String text);
    void setInAppItemPurchaseButtonText(String text);
    void setInAppItemPurchaseButtonTextColor(int color);

    void setSubscriptionTermsTextColor(int textColor);
    void setSubscriptionTermsTextTypeface(Typeface font);

    void setPremiumScrollViewBackgroundImageScaleType(ImageView.ScaleType scaleType);
    void setPremiumScrollViewBackgroundImageByResId(int resId);
    void setPremiumScrollViewBackgroundColor(int color);

    void setRecommendedTextColor(int textColor);
    void setRestoreTextColor(int textColor);
    void setNoThanksButtonTextColor(int textColor);
    void setNoThanksButtonVisibility(int visibility);

    /**
     * Takes an arbitrary View, given the name adView, to attach to the screen.
     */
    void attachView(View adView);
    void dismiss();
    void setSize(int width, int height);
    /**
     * Margins are given in left, top, right, bottom order.
     */
    void setBackgroundMargins(int left, int top, int right, int bottom);

    /**
     * Each getter returns the GradientDrawable for the layout it names, typed so callers can use
     * GradientDrawable methods on it.
     */
    GradientDrawable getAnnualPlanLayoutBgDrawable();
    GradientDrawable getMonthlyPlanLayoutBgDrawable();
    GradientDrawable getRestorePurchaseBgDrawable();
    GradientDrawable getPurchaseTemplateLayoutBgDrawable();
    GradientDrawable getTrialTextYearlyBgDrawable();
    GradientDrawable getRecommendedBgDrawable();
    GradientDrawable getDismissLayoutBgDrawable();
}
