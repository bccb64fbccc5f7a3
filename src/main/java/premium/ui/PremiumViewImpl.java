/*
 * Inflates premium_view into this FrameLayout, gives seven sections a rounded GradientDrawable
 * background each, and wires the close, no-thanks, restore and three buy buttons to the presenter.
 * The remaining methods are setters, each styling or filling one view by id. The GradientDrawable
 * getters hand out the same drawables attached here, so callers can recolour them in place. A
 * colour passed to setTextColor is remembered and applied to any features view attached later
 * through attachView.
 */
package premium.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;

import billing.premium.PremiumPresenter;

/**
 * The premium offer screen: a header with the close button, the features, the yearly, monthly
 * and in-app plans, restore, terms and "no thanks". Taps go to the presenter.
 */
public class PremiumViewImpl extends FrameLayout implements PremiumView {
    private final PremiumPresenter presenter;
    /**
     * Null until setTextColor runs. While it is null, attachView leaves the attached view's text
     * colours untouched.
     */
    private Integer textColor = null;
    /**
     * Each drawable is created once and becomes one view's background in the constructor. The
     * getters return these same objects, so changing a colour or stroke on one restyles the live
     * view without setting the background again.
     */
    private final GradientDrawable annualPlanBg = new GradientDrawable();
    private final GradientDrawable monthlyPlanBg = new GradientDrawable();
    private final GradientDrawable restoreBg = new GradientDrawable();
    private final GradientDrawable inAppPlanBg = new GradientDrawable();
    private final GradientDrawable yearlyButtonBg = new GradientDrawable();
    private final GradientDrawable recommendedBg = new GradientDrawable();
    private final GradientDrawable noThanksBg = new GradientDrawable();

    public PremiumViewImpl(Context context, PremiumPresenter presenter) {
        super(context);
        this.presenter = presenter;
        // Inflation must come first, because every id looked up below lives in premium_view.
        inflate(context, R.layout.premium_view, this);
        // Converts an 8dp corner radius to pixels; on a screen with density 3, 8 * 3 gives 24 px.
        float radius = 8 * context.getResources().getDisplayMetrics().density;
        background(R.id.premium_yearly, annualPlanBg, radius);
        background(R.id.premium_monthly, monthlyPlanBg, radius);
        background(R.id.premium_restore, restoreBg, radius);
        background(R.id.premium_inapp, inAppPlanBg, radius);
        background(R.id.premium_yearly_buy, yearlyButtonBg, radius);
        background(R.id.premium_recommended, recommendedBg, radius);
        background(R.id.premium_no_thanks, noThanksBg, radius);

        // Close and "no thanks" both call onClose directly. dismiss below also hides this view
        // before calling the same method.
        findViewById(R.id.premium_close).setOnClickListener(v -> presenter.onClose());
        findViewById(R.id.premium_no_thanks).setOnClickListener(v -> presenter.onClose());
        findViewById(R.id.premium_restore).setOnClickListener(v -> presenter.onResumeBilling());
        // Each buy button passes getContext() cast to Activity to the presenter, so this view must
        // be created with an Activity as its context.
        findViewById(R.id.premium_yearly_buy).setOnClickListener(v -> presenter.onYearlyPurchase((Activity) getContext()));
        findViewById(R.id.premium_monthly_buy).setOnClickListener(v -> presenter.onMonthlyPurchase((Activity) getContext()));
        findViewById(R.id.premium_inapp_buy).setOnClickListener(v -> presenter.onInAppPurchase((Activity) getContext()));
    }

    /**
     * Sets the radius before attaching the drawable, so the corners are rounded from the first
     * draw. The fill colour is left for callers to set through the getters.
     */
    private void background(int id, GradientDrawable drawable, float radius) {
        drawable.setCornerRadius(radius);
        findViewById(id).setBackground(drawable);
    }

    private TextView text(int id) {
        return findViewById(id);
    }

    /**
     * Walks the tree depth-first, and a null typeface or colour skips that attribute. One walk can
     * therefore set only fonts (setCommonFont) or only colours (attachView). Buttons are included
     * because Button extends TextView; views that are neither a TextView nor a ViewGroup, such as
     * images, are skipped.
     */
    private void applyToTexts(View view, Typeface typeface, Integer color) {
        if (view instanceof TextView) {
            if (typeface != null) {
                ((TextView) view).setTypeface(typeface);
            }
            if (color != null) {
                ((TextView) view).setTextColor(color);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyToTexts(((ViewGroup) view).getChildAt(i), typeface, color);
            }
        }
    }

    @Override
    public void setMainBackgroundResId(int resId) {
        findViewById(R.id.premium_main).setBackgroundResource(resId);
    }

    @Override
    public void setMainBackgroundColor(int color) {
        findViewById(R.id.premium_main).setBackgroundColor(color);
    }

    @Override
    public void setCommonFont(Typeface typeface) {
        // Applies the font to every TextView under premium_content, buttons included.
        applyToTexts(findViewById(R.id.premium_content), typeface, null);
    }

    @Override
    public void setHeaderText(String text) {
        text(R.id.premium_header_text).setText(text);
    }

    @Override
    public void setHeaderTextFont(Typeface typeface) {
        text(R.id.premium_header_text).setTypeface(typeface);
    }

    @Override
    public void setHeaderTextColor(int color) {
        text(R.id.premium_header_text).setTextColor(color);
    }

    /** Colours the plans' texts and the lines of views attached later. */
    @Override
    public void setTextColor(int textColor) {
        // Kept so that attachView can colour a features view added after this call.
        this.textColor = textColor;
        // Covers the monthly and in-app buy buttons but not the yearly one, which has its own
        // colour setters. Calling setPriceTextColor afterwards recolours the three price texts
        // again.
        for (int id : new int[]{R.id.premium_yearly_price, R.id.premium_yearly_intro, R.id.premium_yearly_approx,
                R.id.premium_monthly_price, R.id.premium_monthly_intro, R.id.premium_monthly_buy,
                R.id.premium_inapp_price, R.id.premium_inapp_buy}) {
            text(id).setTextColor(textColor);
        }
    }

    @Override
    public void setPriceTextColor(int color) {
        for (int id : new int[]{R.id.premium_yearly_price, R.id.premium_monthly_price, R.id.premium_inapp_price}) {
            text(id).setTextColor(color);
        }
    }

    @Override
    public void setHeaderBackgroundColor(int color) {
        findViewById(R.id.premium_header).setBackgroundColor(color);
    }

    @Override
    public void setFeaturesHeaderTextVisibility(int visibility) {
        findViewById(R.id.premium_features_header).setVisibility(visibility);
    }

    @Override
    public void setFeaturesHeaderText(String text) {
        text(R.id.premium_features_header).setText(text);
    }

    @Override
    public void setHeaderTextSize(int size) {
        // Sizes are taken in sp, so they scale with the user's font-size setting.
        text(R.id.premium_header_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setFeaturesHeaderTextColor(int color) {
        text(R.id.premium_features_header).setTextColor(color);
    }

    @Override
    public void setFeaturesHeaderTextSize(int size) {
        text(R.id.premium_features_header).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setCloseButtonDrawable(int resId) {
        ((ImageView) findViewById(R.id.premium_close)).setImageResource(resId);
    }

    @Override
    public void setCloseButtonPadding(int padding) {
        findViewById(R.id.premium_close).setPadding(padding, padding, padding, padding);
    }

    @Override
    public void setCloseButtonSize(int width, int height) {
        // Changes the existing LayoutParams and sets them back, so the new size triggers a layout
        // pass. Values are pixels or the MATCH_PARENT/WRAP_CONTENT constants.
        ViewGroup.LayoutParams params = findViewById(R.id.premium_close).getLayoutParams();
        params.width = width;
        params.height = height;
        findViewById(R.id.premium_close).setLayoutParams(params);
    }

    @Override
    public void setCloseButtonScaleType(ImageView.ScaleType scaleType) {
        ((ImageView) findViewById(R.id.premium_close)).setScaleType(scaleType);
    }

    @Override
    public void setOfferBannerDrawable(int resId) {
        ((ImageView) findViewById(R.id.premium_offer_image)).setImageResource(resId);
    }

    @Override
    public void setOfferBannerColor(int color) {
        ((ImageView) findViewById(R.id.premium_offer_image)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setOfferTextColor(int textColor) {
        text(R.id.premium_offer_text).setTextColor(textColor);
    }

    @Override
    public void setYearlyOfferBannerLayoutVisibility(int visibility) {
        findViewById(R.id.premium_offer_banner).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsLayoutVisibility(int visibility) {
        findViewById(R.id.premium_yearly).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsIntroPriceLayoutVisibility(int visibility) {
        findViewById(R.id.premium_yearly_intro).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsApproxPriceLayoutVisibility(int visibility) {
        findViewById(R.id.premium_yearly_approx).setVisibility(visibility);
    }

    @Override
    public void setYearlySubsOfferText(String text) {
        text(R.id.premium_offer_text).setText(text);
    }

    @Override
    public void setYearlySubsPriceText(String text) {
        text(R.id.premium_yearly_price).setText(text);
    }

    @Override
    public void setYearlySubsIntroPriceText(String text) {
        text(R.id.premium_yearly_intro).setText(text);
    }

    @Override
    public void setYearlySubsApproxPriceText(String text) {
        text(R.id.premium_yearly_approx).setText(text);
    }

    @Override
    public void setPurchaseButtonTextColor(int color) {
        // Targets the same view as setYearlySubsPurchaseButtonTextColor, so whichever of the two
        // is called last wins.
        text(R.id.premium_yearly_buy).setTextColor(color);
    }

    @Override
    public void setYearlySubsPurchaseButtonText(String text) {
        text(R.id.premium_yearly_buy).setText(text);
    }

    @Override
    public void setYearlySubsPurchaseButtonTextColor(int color) {
        text(R.id.premium_yearly_buy).setTextColor(color);
    }

    @Override
    public void setMonthlySubsLayoutVisibility(int visibility) {
        findViewById(R.id.premium_monthly).setVisibility(visibility);
    }

    @Override
    public void setMonthlySubsIntroPriceLayoutVisibility(int visibility) {
        findViewById(R.id.premium_monthly_intro).setVisibility(visibility);
    }

    @Override
    public void setMonthlySubsIntroPriceText(String text) {
        text(R.id.premium_monthly_intro).setText(text);
    }

    @Override
    public void setMonthlySubsPriceText(String text) {
        text(R.id.premium_monthly_price).setText(text);
    }

    @Override
    public void setMonthlySubsPurchaseButtonText(String text) {
        text(R.id.premium_monthly_buy).setText(text);
    }

    @Override
    public void setMonthlySubsPurchaseButtonTextColor(int color) {
        text(R.id.premium_monthly_buy).setTextColor(color);
    }

    @Override
    public void setInAppItemPurchaseLayoutVisibility(int visibility) {
        findViewById(R.id.premium_inapp).setVisibility(visibility);
    }

    @Override
    public void setInAppItemPriceText(String text) {
        text(R.id.premium_inapp_price).setText(text);
    }

    @Override
    public void setInAppItemPurchaseButtonText(String text) {
        text(R.id.premium_inapp_buy).setText(text);
    }

    @Override
    public void setInAppItemPurchaseButtonTextColor(int color) {
        text(R.id.premium_inapp_buy).setTextColor(color);
    }

    @Override
    public void setSubscriptionTermsTextColor(int textColor) {
        text(R.id.premium_terms).setTextColor(textColor);
    }

    @Override
    public void setSubscriptionTermsTextTypeface(Typeface font) {
        text(R.id.premium_terms).setTypeface(font);
    }

    @Override
    public void setPremiumScrollViewBackgroundImageScaleType(ImageView.ScaleType scaleType) {
        ((ImageView) findViewById(R.id.premium_scroll_bg)).setScaleType(scaleType);
    }

    @Override
    public void setPremiumScrollViewBackgroundImageByResId(int resId) {
        ((ImageView) findViewById(R.id.premium_scroll_bg)).setImageResource(resId);
    }

    @Override
    public void setPremiumScrollViewBackgroundColor(int color) {
        // Colours the view behind its image, which shows only where the image is transparent or
        // does not fill the view.
        findViewById(R.id.premium_scroll_bg).setBackgroundColor(color);
    }

    @Override
    public void setRecommendedTextColor(int textColor) {
        text(R.id.premium_recommended).setTextColor(textColor);
    }

    @Override
    public void setRestoreTextColor(int textColor) {
        text(R.id.premium_restore).setTextColor(textColor);
    }

    @Override
    public void setNoThanksButtonTextColor(int textColor) {
        text(R.id.premium_no_thanks).setTextColor(textColor);
    }

    @Override
    public void setNoThanksButtonVisibility(int visibility) {
        findViewById(R.id.premium_no_thanks).setVisibility(visibility);
    }

    /** Shows adView (the features list) under the features header, in the plans' text colour. */
    @Override
    public void attachView(View adView) {
        // Detaches adView from any former parent first, because addView throws
        // IllegalStateException for a view that already has a parent. removeAllViews makes a
        // second call replace the previous view rather than stack on it.
        FrameLayout container = findViewById(R.id.premium_features);
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        applyToTexts(adView, null, textColor);
    }

    /** Hides the screen and lets the presenter close it. */
    @Override
    public void dismiss() {
        // Hiding first removes the screen from sight even if the presenter keeps this view;
        // onClose is the same call the close buttons make.
        setVisibility(View.GONE);
        presenter.onClose();
    }

    /** The padding around the offer text: width is the vertical, height the horizontal one. */
    @Override
    public void setSize(int width, int height) {
        text(R.id.premium_offer_text).setPadding(height, width, height, width);
    }

    @Override
    public void setBackgroundMargins(int left, int top, int right, int bottom) {
        // The cast requires premium_content's parent to give it MarginLayoutParams. Setting the
        // params again makes the new pixel margins take effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) findViewById(R.id.premium_content).getLayoutParams();
        params.setMargins(left, top, right, bottom);
        findViewById(R.id.premium_content).setLayoutParams(params);
    }

    @Override
    public GradientDrawable getAnnualPlanLayoutBgDrawable() {
        return annualPlanBg;
    }

    @Override
    public GradientDrawable getMonthlyPlanLayoutBgDrawable() {
        return monthlyPlanBg;
    }

    @Override
    public GradientDrawable getRestorePurchaseBgDrawable() {
        return restoreBg;
    }

    @Override
    public GradientDrawable getPurchaseTemplateLayoutBgDrawable() {
        // Returns the background of the in-app plan section, premium_inapp.
        return inAppPlanBg;
    }

    @Override
    public GradientDrawable getTrialTextYearlyBgDrawable() {
        // Returns the background of the yearly buy button, premium_yearly_buy.
        return yearlyButtonBg;
    }

    @Override
    public GradientDrawable getRecommendedBgDrawable() {
        return recommendedBg;
    }

    @Override
    public GradientDrawable getDismissLayoutBgDrawable() {
        // Returns the background of the "no thanks" button.
        return noThanksBg;
    }
}
