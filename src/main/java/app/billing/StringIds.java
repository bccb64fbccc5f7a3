/*
 * Gathers the premium screen's string resource ids as constants so that billing code refers to
 * StringIds rather than to R directly. Each field copies one id from the generated R.string class,
 * so renaming a resource means changing only the matching line here.
 */
package app.billing;

import com.ZenneZo.addwatermark.R;

/**
 * The string resources of the premium screen's prices, dialogs and support mail.
 */
public final class StringIds {
    /**
     * Field names differ from the resource names, as approxPriceLabel points at
     * billing_approx_price, so look up the text by the name on the right.
     */
    public static final int approxPriceLabel = R.string.billing_approx_price;
    public static final int billingErrorMessage = R.string.billing_error_message;
    public static final int buyInAppItem = R.string.billing_buy;
    public static final int contactSupportHint = R.string.billing_contact_support;
    public static final int day = R.string.billing_day;
    public static final int emailBodyHeader = R.string.billing_email_body_header;
    public static final int emailOrderDetailsLabel = R.string.billing_email_order_details;
    /**
     * The negative error button points at billing_error_close and the positive one, on the next
     * line, at billing_error_retry.
     */
    public static final int errorDialogNegative = R.string.billing_error_close;
    public static final int errorDialogPositive = R.string.billing_error_retry;
    public static final int errorTitle = R.string.billing_error_title;
    public static final int freeTrialLabel = R.string.billing_free_trial;
    public static final int inAppPriceLabel = R.string.billing_inapp_price;
    public static final int inAppPriceSuffix = R.string.billing_inapp_suffix;
    public static final int introPriceForLabel = R.string.billing_intro_price_for;
    public static final int introPriceLabel = R.string.billing_intro_price;
    public static final int month = R.string.billing_month;
    public static final int noEmailAppFound = R.string.billing_no_email_app;
    public static final int noInternetMessage = R.string.billing_no_internet;
    public static final int noPurchasesFound = R.string.billing_no_purchases;
    public static final int processingCancel = R.string.billing_processing_cancel;
    public static final int processingMessage = R.string.billing_processing_message;
    public static final int processingTitle = R.string.billing_processing_title;
    /**
     * This has the same name as ColorIds.purchased but holds a string id. Both are plain ints, so
     * passing one where the other is expected still compiles.
     */
    public static final int purchased = R.string.billing_purchased;
    public static final int purchasesRestored = R.string.billing_purchases_restored;
    /**
     * The restore dialog's negative button maps to billing_restore_close and the positive one to
     * billing_restore_email.
     */
    public static final int restoreDialogNegative = R.string.billing_restore_close;
    public static final int restoreDialogPositive = R.string.billing_restore_email;
    public static final int restoreDialogTitle = R.string.billing_restore_title;
    public static final int saveLabel = R.string.billing_save;
    public static final int subscribe = R.string.billing_subscribe;
    public static final int subscriptionPriceLabel = R.string.billing_subscription_price;
    public static final int week = R.string.billing_week;
    public static final int year = R.string.billing_year;
}
