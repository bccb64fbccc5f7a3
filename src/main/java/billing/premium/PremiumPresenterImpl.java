/*
 * Drives a premium purchase screen for one in-app product and up to two subscriptions. It styles a
 * PremiumView from a Builder, renders prices and purchase states from product details cached in
 * BillingDatabase, and forwards purchase clicks to a BillingManager. It also runs three dialogs:
 * processing, billing error, and restore/support email. The constructor registers the presenter as
 * the manager's purchase and billing listener. Callbacks such as onSetupComplete, onQueryComplete,
 * onStatusChanged and onPurchaseResult post numbered messages to a main-looper Handler, and that
 * Handler re-renders prices and updates the dialogs. The Builder holds every option with defaults;
 * only build() checks the required ones.
 */
package billing.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import app.billing.BillingDatabase;
import app.billing.BillingEventListener;
import app.billing.BillingManager;
import app.billing.BillingState;
import app.billing.ColorIds;
import app.billing.PurchaseEventListener;
import app.billing.PurchaseResponseListener;
import app.billing.StringIds;

import dialog.DialogBuilder;
import dialog.DialogContent;
import dialog.DialogView;

import premium.ui.PremiumView;
import premium.ui.PremiumViewImpl;

import app.billing.db.ProductCatalog;
import app.billing.model.ProductDetailsModel;

/**
 * Acts both as the screen's presenter and as the listener for the manager's purchase, billing and
 * query events, so one instance receives every callback it renders. The Activity, the Listener and
 * the manager are held through WeakReference, which does not stop them from being garbage
 * collected.
 */
public class PremiumPresenterImpl implements PremiumPresenter, PurchaseResponseListener, BillingEventListener, PurchaseEventListener {

    /**
     * Final, and set once in the constructor. Most methods check get() for null before calling the
     * manager, because the referent can be collected.
     */
    private final WeakReference<BillingManager> billingRef;
    /**
     * Always holds an Activity, because the constructor rejects any other Context. Dialogs,
     * resources, fonts and the mailto intent are all obtained through it.
     */
    private WeakReference<Context> contextRef;
    /**
     * Receives onCloseRequested when the user cancels processing, dismisses the error dialog, or
     * closes the screen.
     */
    private WeakReference<Listener> listenerRef;
    /**
     * Created in the constructor before any styling. getView casts it to View, so the
     * implementation must be a View subclass.
     */
    private PremiumView premiumView = null;
    /**
     * Built once in setupViews. It reports restore results, and its positive button starts the
     * purchase-history query that ends in a support email.
     */
    private DialogView emailDialog = null;
    /**
     * Built once in setupViews. showErrorDialog fills it with new content each time the billing
     * state is FAILED.
     */
    private DialogView errorDialog = null;
    /**
     * Built once in setupViews with its positive button hidden and a progress line. showProcessing
     * replaces its content, and case 4 of the handler rewrites its message.
     */
    private DialogView processDialog = null;
    /**
     * When this is null, refreshPrices hides the in-app layout. A SKU with no cached details keeps
     * the layout visible but leaves its texts unchanged.
     */
    private String inAppSku = null;
    /**
     * The monthly subscription SKU. It also drives the yearly savings banner, which needs cached
     * monthly details to compute a percentage.
     */
    private String monthlySku = null;
    private String yearlySku = null;
    /**
     * These three start with their own defaults, but the constructor always overwrites them from
     * the Builder.
     */
    private String featuresHeaderText = null;
    private int featuresHeaderTextSize = 22;
    private int featuresHeaderTextColor= Color.WHITE;
    /**
     * The SystemClock.elapsedRealtime value in milliseconds of the last purchase click that was
     * accepted. All three purchase buttons share it.
     */
    private long lastClickTime = 0;
    /**
     * Built by PlanImageBuilder in the constructor. onPurchasesUpdated feeds it purchases and
     * attaches its view to the screen.
     */
    private PremiumProducts premiumProducts;
    /**
     * Only textColor has an initializer, -1. purchaseButtonTextColor starts at 0. setupViews sets
     * both from the Builder, and refreshPrices reuses them for unpurchased buttons: textColor for
     * the in-app and monthly buttons, purchaseButtonTextColor for the yearly one.
     */
    private int purchaseButtonTextColor,textColor = -1;
    /**
     * Kept in a field so onDestroy can clear it. Its Cancel handler dismisses processing and asks
     * the listener to close the screen.
     */
    private DialogView.DialogListener processingListener;
    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Recipient of the support mailto. It is required, so build() throws while it is still null.
     */
    private String developerEmail = null;
    /**
     * Bound to the main Looper, so billing callbacks reach the view on the UI thread. Messages 2
     * to 5 are handled; any other code is ignored.
     */
    Handler handler;

    /**
     * Order matters here. The argument checks run first, then the view is created, the plan images
     * are built, the presenter registers as billing and purchase listener, setupViews applies
     * styling, and finally the handler is assigned.
     */
    private PremiumPresenterImpl(Builder builder) {
        // Every precondition failure throws RuntimeException before any view or listener is set
        // up. SKU ids may be null; each null one just hides its section.
        if(builder.context == null){
            throw new RuntimeException("Context cannot be null");
        }
        if(!(builder.context instanceof Activity)){
            throw new RuntimeException("Context must be an ActivityContext");
        }
        if(builder.listener == null){
            throw new RuntimeException("PremiumPresenterListener cannot be null");
        }
        if(builder.billingDataSource == null){
            throw new RuntimeException("BillingDataSource cannot be null");
        }

        if(builder.developerEmail == null){
            throw new RuntimeException("DeveloperEmailId cannot be null");
        }
        inAppSku = builder.inAppSkuId;
        monthlySku = builder.monthlySkuId;
        yearlySku = builder.yearlySkuId;
        // The cast is safe because the instanceof Activity check above has already passed.
        contextRef = new WeakReference<>((Context) builder.context);
        listenerRef = new WeakReference<>(builder.listener);
        premiumView = new PremiumViewImpl(contextRef.get(),this);
        developerEmail = builder.developerEmail;

        // Stays 0 when no dot image name is configured. It is also 0 when getIdentifier finds no
        // drawable of that name in the app package.
        int dotImageId =0;
        if(builder.dotImageName !=null) {
            dotImageId = contextRef.get().getResources().getIdentifier(builder.dotImageName, "drawable", contextRef.get().getPackageName());
        }


        this.featuresHeaderText = builder.featuresHeaderText;
        this.featuresHeaderTextSize = builder.featuresHeaderTextSize;
        this.featuresHeaderTextColor = builder.featuresHeaderTextColor;

        // Dot size (15 by 15) and spacing (15) are fixed here. Text size, padding, dot count, dot
        // colour and font come from the Builder, and the padding is passed in top, start, end,
        // bottom order.
        premiumProducts = PlanImageBuilder.from(contextRef.get())
                .setTextSize(builder.termsTextSize)
                .setDotImage(BitmapFactory.decodeResource(contextRef.get().getResources(),dotImageId),15,15)
               .setSpacing(15).setImagePadding(builder.imagePaddingTop,builder.imagePaddingStart,builder.imagePaddingEnd,
                       builder.imagePaddingBottom).setDotCount(builder.dotCount)
               .setDotColor(builder.dotColor).setFontPath(builder.commonFontPath).build();


        // From this point the manager calls back into this presenter, both for purchase updates
        // and for billing events.
        billingRef = new WeakReference<>(builder.billingDataSource);
        billingRef.get().setPurchaseListener(this);
        billingRef.get().setBillingListener(this);

        // The state is read only for a debug log entry. Nothing depends on it here.
        Log.d("IAP Demo","STATUS: " + billingRef.get().getState().name());
        // Must run after premiumView and contextRef are assigned. It also sets textColor and
        // purchaseButtonTextColor, which refreshPrices needs later.
        setupViews(builder);

        // Billing callbacks may arrive off the main thread; UI updates are posted here
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 2 is setup complete, 3 is query complete, 4 is a status text and 5 is a
                // purchase result. In codes 2, 3 and 5, refreshPrices runs first and may itself
                // open the error or processing dialog through updateBillingStatus. In code 2,
                // dismissProcessing runs after it, so any processing dialog opened there closes
                // again at once.
                switch (msg.what) {
                    case 2:
                        refreshPrices();
                        dismissProcessing();
                        break;
                    case 3:
                        refreshPrices();
                        showRestoreResult();
                        break;
                    case 4:
                        if (processDialog != null) {
                            // msg.obj is cast to String, so only onStatusChanged may post code
                            // 4.
                            processDialog.setMessage((String) msg.obj);
                        }
                        break;
                    // msg.obj holds the boxed purchase state, but only a price refresh follows, so
                    // the state value is not read.
                    case 5:
                        refreshPrices();
                        break;
                }
            }
        };
    }

    /**
     * Only entry point to the private Builder constructor. withDeveloperEmail must still be called
     * before build(), or construction throws.
     */
    public static Builder newBuilder(Context context, Listener listener, BillingManager billingDataSource){
        return new Builder(context,listener,billingDataSource);
    }

    /**
     * Despite its name, this clears the manager's query listener and billing listener. It returns
     * true only when both clear calls report true, and true when the manager is gone. Both calls
     * always run, because each result is stored before the && is evaluated.
     */
    private boolean isBillingReady(){
        if(billingRef != null && billingRef.get() != null){
            boolean isQueryListener = billingRef.get().clearQueryListener();
            boolean isRecListener =  billingRef.get().clearBillingListener();
            return isRecListener && isQueryListener;
        }
        return true;
    }

    /**
     * Builds a mailto URI and opens it with ACTION_SENDTO. The subject is the app label, " V", the
     * version name and the version code; for example MyApp, 2.1 and 7 give "MyApp V2.1 7". The
     * body is two string resources followed by the order details.
     */
    private void sendSupportEmail(String orderDetails) {
        if(contextRef != null && contextRef.get() != null) {
            // The version name defaults to a single space and the code to 0, so the subject can
            // still be formed if the package lookup fails.
            String appVersion = " ";
            try {
                int versionCode = 0;
                String appName = " ";
                try {
                    PackageManager manager = contextRef.get().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            contextRef.get().getPackageName(), 0);
                    appName = contextRef.get().getApplicationInfo().loadLabel(contextRef.get().getPackageManager()).toString();
                    appVersion = info.versionName;
                    versionCode = info.versionCode;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Uri.encode percent-encodes spaces and newlines, so the subject and body stay
                // intact inside the mailto query string. The cc parameter is always empty.
                String to = "mailto:" + developerEmail +
                        "?cc=" + ""
                        + "&subject=" + Uri.encode((appName + " V" +appVersion + " "+versionCode))
                        + "&body=" + Uri.encode(contextRef.get().getResources().getString(StringIds.emailBodyHeader) + "\n\n" + contextRef.get().getResources().getString(StringIds.emailOrderDetailsLabel) + " " + orderDetails);

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(to));
                contextRef.get().startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(contextRef.get(), StringIds.noEmailAppFound, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Re-renders all three product sections from details cached in BillingDatabase and then calls
     * updateBillingStatus. For each SKU: null hides the section; a SKU without cached details
     * leaves it visible with whatever text it already had; a cached one gets price, button label
     * and colour. It reads contextRef.get() without a null check, so the Activity must still be
     * alive.
     */
    private void refreshPrices() {
        Resources res = contextRef.get().getResources();
        BillingDatabase billingDb = BillingDatabase.getInstance(contextRef.get());
        ProductCatalog cat = billingDb.productCatalog();

        if (inAppSku != null) {
            ProductDetailsModel inAppItem = cat.getProductDetails(inAppSku);
            if (inAppItem != null) {
                premiumView.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
                // Prices arrive in micros. For example, 4990000 micros divided by 1000000 gives
                // 4.99f. Concatenating the float prints its shortest form, so 5000000 micros shows
                // as "5.0".
                float inAppPriceAmount = (float) inAppItem.getPriceAmountMicros() / 1000000.0f;
                String inAppCurrencyUnit = inAppItem.getPriceCurrencyCode();
                // The purchased flag selects both the button label and its colour: the purchased
                // colour resource, or textColor when not purchased.
                boolean inAppPurchaseStatus = billingDb.isPurchased(inAppSku);
                String inAppPriceText = res.getString(StringIds.inAppPriceLabel) + " " + inAppCurrencyUnit + " " + inAppPriceAmount
                        + " " + res.getString(StringIds.inAppPriceSuffix);
                String inAppButtonText = res.getString(inAppPurchaseStatus ? StringIds.purchased : StringIds.buyInAppItem);
                int inAppButtonTextColor = inAppPurchaseStatus ? ContextCompat.getColor(contextRef.get(), ColorIds.purchased) : textColor;
                premiumView.setInAppItemPriceText(inAppPriceText);
                premiumView.setInAppItemPurchaseButtonText(inAppButtonText);
                premiumView.setInAppItemPurchaseButtonTextColor(inAppButtonTextColor);
            } else {
                // The SKU is configured but its details are not cached yet, so the section stays
                // visible with its previous texts.
                premiumView.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
            }
        } else {
            premiumView.setInAppItemPurchaseLayoutVisibility(View.GONE);
        }

        if (monthlySku != null) {
            ProductDetailsModel monthlyItem = cat.getProductDetails(monthlySku);
            if (monthlyItem != null) {
                premiumView.setMonthlySubsLayoutVisibility(View.VISIBLE);
                float monthlyPriceAmount = (float) monthlyItem.getPriceAmountMicros() / 1000000.0f;
                long monthlyIntroPrice = monthlyItem.getIntroductoryPriceAmountMicros();
                String monthlyCurrencyUnit = monthlyItem.getPriceCurrencyCode();
                boolean monthlyPurchaseStatus = billingDb.isPurchased(monthlySku);
                // Builds a string of the form label, " : ", currency code, amount, "/", month
                // label, for example "<price label> : USD 4.99/<month>".
                String monthlyPriceText = res.getString(StringIds.subscriptionPriceLabel)
                        + " : " + monthlyCurrencyUnit + " " + monthlyPriceAmount + "/" + res.getString(StringIds.month);
                String monthlyButtonText = res.getString(monthlyPurchaseStatus ? StringIds.purchased : StringIds.subscribe);
                int monthlyButtonTextColor = monthlyPurchaseStatus ? ContextCompat.getColor(contextRef.get(), ColorIds.purchased) : textColor;
                premiumView.setMonthlySubsPriceText(monthlyPriceText);
                premiumView.setMonthlySubsPurchaseButtonText(monthlyButtonText);
                premiumView.setMonthlySubsPurchaseButtonTextColor(monthlyButtonTextColor);
                // The free-trial label replaces the Subscribe text only while the subscription is
                // not owned. An empty trial period keeps the plain label.
                if (!monthlyPurchaseStatus) {
                    // A trial period such as "P7D" is trimmed of its first and last characters to
                    // give "7", and getPeriodLabel maps the final 'D' to the day label. For a
                    // period of two characters or fewer, the number part stays empty.
                    String oldMonthlyIntroPeriod = monthlyItem.getFreeTrialPeriod().trim();
                    if (!oldMonthlyIntroPeriod.isEmpty()) {
                        String trimmedMonthlyIntroPeriod = "";
                        if (oldMonthlyIntroPeriod.length() > 2) {
                            trimmedMonthlyIntroPeriod = oldMonthlyIntroPeriod.substring(1, oldMonthlyIntroPeriod.length() - 1);
                        }
                        String monthlyIntroPeriod = getPeriodLabel(res, oldMonthlyIntroPeriod);
                        String monthlyTrialText = res.getString(StringIds.freeTrialLabel) + " " + trimmedMonthlyIntroPeriod + " " + monthlyIntroPeriod;
                        premiumView.setMonthlySubsPurchaseButtonText(monthlyTrialText);
                    }
                }
                // The intro line appears only when the intro price is above zero micros. An
                // unknown period letter falls back to the month label. For example, 990000 micros,
                // "P1M" and 3 cycles give "<intro> : USD 0.99/<month> <for> 3 <month>".
                if (monthlyIntroPrice > 0) {
                    float monthlyIntroPriceAmount = (float) monthlyIntroPrice / 1000000.0f;
                    String monthlyIntroPeriod = monthlyItem.getIntroductoryPricePeriod();
                    int monthlyIntroCycleCount = monthlyItem.getIntroductoryPriceCycles();
                    monthlyIntroPeriod = getPeriodLabel(res, monthlyIntroPeriod);
                    if (monthlyIntroPeriod.isEmpty()) {
                        monthlyIntroPeriod = res.getString(StringIds.month);
                    }
                    String monthlyIntroText = res.getString(StringIds.introPriceLabel)
                            + " : "
                            + monthlyCurrencyUnit
                            + " " + monthlyIntroPriceAmount + "/" + monthlyIntroPeriod
                            + " " + res.getString(StringIds.introPriceForLabel) + " "
                            + monthlyIntroCycleCount
                            + " " + monthlyIntroPeriod;
                    premiumView.setMonthlySubsIntroPriceText(monthlyIntroText);
                } else {
                    // Without an intro price, the intro layout is hidden.
                    premiumView.setMonthlySubsIntroPriceLayoutVisibility(View.GONE);
                }
            } else {
                premiumView.setMonthlySubsLayoutVisibility(View.VISIBLE);
            }
        } else {
            premiumView.setMonthlySubsLayoutVisibility(View.GONE);
        }
        if (yearlySku != null) {
            ProductDetailsModel yearlyItem = cat.getProductDetails(yearlySku);
            if (yearlyItem != null) {
                premiumView.setYearlySubsLayoutVisibility(View.VISIBLE);
                float yearlyPriceAmount = ((float) yearlyItem.getPriceAmountMicros() / 1000000.0f);
                long yearlyIntroPrice = yearlyItem.getIntroductoryPriceAmountMicros();

                String yearlyCurrencyUnit = yearlyItem.getPriceCurrencyCode();
                boolean yearlyPurchaseStatus = billingDb.isPurchased(yearlySku);
                String yearlyPriceText = res.getString(StringIds.subscriptionPriceLabel)
                        + " : " + yearlyCurrencyUnit + " " + yearlyPriceAmount + "/" + res.getString(StringIds.year);
                String yearlyButtonText = res.getString(yearlyPurchaseStatus ? StringIds.purchased : StringIds.subscribe);
                // Unlike the in-app and monthly buttons, the unpurchased yearly button uses
                // purchaseButtonTextColor instead of textColor.
                int yearlyButtonTextColor = yearlyPurchaseStatus ? ContextCompat.getColor(contextRef.get(), ColorIds.purchased) : purchaseButtonTextColor;
                premiumView.setYearlySubsPriceText(yearlyPriceText);
                premiumView.setYearlySubsPurchaseButtonText(yearlyButtonText);
                premiumView.setYearlySubsPurchaseButtonTextColor(yearlyButtonTextColor);
                if (!yearlyPurchaseStatus) {
                    // Same trial handling as the monthly block: "P1W" gives "1" and the week
                    // label.
                    String oldYearlyIntroPeriod = yearlyItem.getFreeTrialPeriod().trim();
                    if (!oldYearlyIntroPeriod.isEmpty()) {
                        String trimmedYearlyIntroPeriod = "";
                        if (oldYearlyIntroPeriod.length() > 2) {
                            trimmedYearlyIntroPeriod = oldYearlyIntroPeriod.substring(1, oldYearlyIntroPeriod.length() - 1);
                        }
                        String yearlyIntroPeriod = getPeriodLabel(res, oldYearlyIntroPeriod);
                        String yearlyTrialText = res.getString(StringIds.freeTrialLabel) + " " + trimmedYearlyIntroPeriod + " " + yearlyIntroPeriod;
                        premiumView.setYearlySubsPurchaseButtonText(yearlyTrialText);
                    }
                }
                if (yearlyIntroPrice > 0) {
                    float yearlyIntroPriceAmount = (float) yearlyIntroPrice / 1000000.0f;
                    String yearlyIntroPeriod = yearlyItem.getIntroductoryPricePeriod();
                    int yearlyIntroCycleCount = yearlyItem.getIntroductoryPriceCycles();

                    // An unknown period letter falls back to the year label here instead of the
                    // month label.
                    yearlyIntroPeriod = getPeriodLabel(res, yearlyIntroPeriod);
                    if (yearlyIntroPeriod.isEmpty()) {
                        yearlyIntroPeriod = res.getString(StringIds.year);
                    }
                    String yearlyIntroText = res.getString(StringIds.introPriceLabel)
                            + " : "
                            + yearlyCurrencyUnit
                            + " " + yearlyIntroPriceAmount + "/" + yearlyIntroPeriod
                            + " " + res.getString(StringIds.introPriceForLabel) + " "
                            + yearlyIntroCycleCount
                            + " " + yearlyIntroPeriod;
                    premiumView.setYearlySubsIntroPriceText(yearlyIntroText);
                } else {
                    premiumView.setYearlySubsIntroPriceLayoutVisibility(View.GONE);
                }
                // Both flags stay false unless the savings computation below succeeds, and the
                // blocks after it hide the banner and approximate-price layouts in that case.
                boolean isOfferApplicable = false;
                boolean isApproxPriceApplicable = false;
                // Savings can only be computed against cached monthly details. Without a monthly
                // SKU or its details, both the banner and the approximate price are hidden.
                if(monthlySku != null) {
                    ProductDetailsModel monthlyItemCopy = cat.getProductDetails(monthlySku);
                    if (monthlyItemCopy != null) {
                        // US symbols force '.' as the decimal separator, so Float.parseFloat can
                        // read back the formatted text whatever the device locale is.
                        DecimalFormatSymbols symbols_en = new DecimalFormatSymbols(Locale.US);
                        NumberFormat formatter_en = new DecimalFormat("0.00", symbols_en);
                        try {
                            float monthlyPrice = (float) monthlyItemCopy.getPriceAmountMicros() / 1000000.0f;
                            // The yearly intro price is used when it is above zero, otherwise the
                            // regular yearly price, and either is divided by 12. Example: a yearly
                            // price of 29.99 gives 2.4991..., which formats to "2.50" and parses
                            // back as 2.5.
                            float monthlyPriceByYearly = yearlyIntroPrice > 0
                                    ? (float) yearlyIntroPrice / 1000000.0f
                                    / 12 : yearlyPriceAmount / 12;
                            float offerPrice = Float.parseFloat(formatter_en.format(monthlyPriceByYearly));
                            // Continuing the example with a monthly price of 4.99: 2.5 * 100 /
                            // 4.99 is 50.1002, and 100 - 50.1002 = 49.8998 rounds to 50. The
                            // banner then shows the save label and "50%" on the next line.
                            int offerPercent = Math.round(100 - (offerPrice * 100 / monthlyPrice));
                            String offerPercentText = res.getString(StringIds.saveLabel) + "\n" + offerPercent + "%";
                            premiumView.setYearlySubsOfferText(offerPercentText);
                            isOfferApplicable = true;
                            // The approximate monthly cost uses the yearly currency code, for
                            // example "(<approx> USD 2.5/<month>)".
                            String offerPriceText = "(" + res.getString(StringIds.approxPriceLabel)
                                    + " " + yearlyCurrencyUnit + " " + offerPrice + "/" + res.getString(StringIds.month) + ")";
                            premiumView.setYearlySubsApproxPriceText(offerPriceText);
                            isApproxPriceApplicable = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if (!isOfferApplicable) {
                    premiumView.setYearlyOfferBannerLayoutVisibility(View.GONE);
                }
                if (!isApproxPriceApplicable) {
                    premiumView.setYearlySubsApproxPriceLayoutVisibility(View.GONE);
                }
            } else {
                premiumView.setYearlySubsLayoutVisibility(View.VISIBLE);
            }
        } else {
            premiumView.setYearlySubsLayoutVisibility(View.GONE);
        }

        // With neither subscription SKU configured, the whole screen is dismissed, even when an
        // in-app SKU is set.
        if(monthlySku == null && yearlySku == null){
            premiumView.dismiss();
        }
        // Runs after every refresh, so a FAILED state opens the error dialog and a starting state
        // opens the processing dialog.
        updateBillingStatus();
    }

    /**
     * Applies the Builder's styling to premiumView and creates the three dialogs. It does nothing
     * if the Activity is gone or the view is null. Each dialog is created only while its field is
     * still null, so calling this again keeps existing dialogs.
     */
    private void setupViews(Builder builder) {

        if(contextRef.get() != null && premiumView != null) {
            if (featuresHeaderText != null && !featuresHeaderText.isEmpty()) {
                premiumView.setFeaturesHeaderText(featuresHeaderText);
                premiumView.setFeaturesHeaderTextColor(featuresHeaderTextColor);
                premiumView.setFeaturesHeaderTextSize(featuresHeaderTextSize);
                premiumView.setFeaturesHeaderTextVisibility(View.VISIBLE);
            } else {
                premiumView.setFeaturesHeaderTextVisibility(View.GONE);
            }

            int primaryColor = builder.primaryColor;
            int annualPlanBackgroundColor = builder.annualPlanBackgroundColor;
            // Six background drawables receive a fill and a 1.5 dp stroke. At density 2.0, dpToPx
            // gives 1.5 * 2 + 0.5 = 3.5, truncated to 3 px. The restore, recommended and trial
            // backgrounds are filled with primaryColor; the annual, monthly and purchase-template
            // layouts use annualPlanBackgroundColor with a primaryColor stroke.
            GradientDrawable dotBgDrawable = premiumView.getRestorePurchaseBgDrawable();
            dotBgDrawable.setColor(primaryColor);
            dotBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5f), primaryColor);

            GradientDrawable recommendedBgDrawable = premiumView.getRecommendedBgDrawable();
            recommendedBgDrawable.setColor(primaryColor);
            recommendedBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5f), primaryColor);

            GradientDrawable trialYearlyTxtBgDrawable = premiumView.getTrialTextYearlyBgDrawable();
            trialYearlyTxtBgDrawable.setColor(primaryColor);
            trialYearlyTxtBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5f), primaryColor);

            GradientDrawable yearlySubsLayoutBgDrawable = premiumView.getAnnualPlanLayoutBgDrawable();
            yearlySubsLayoutBgDrawable.setColor(annualPlanBackgroundColor);
            yearlySubsLayoutBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5F), primaryColor);

            GradientDrawable monthlySubsLayoutBgDrawable = premiumView.getMonthlyPlanLayoutBgDrawable();
            monthlySubsLayoutBgDrawable.setColor(annualPlanBackgroundColor);
            monthlySubsLayoutBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5f), primaryColor);

            GradientDrawable purchaseButtonBgDrawable = premiumView.getPurchaseTemplateLayoutBgDrawable();
            purchaseButtonBgDrawable.setColor(annualPlanBackgroundColor);
            purchaseButtonBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5F), primaryColor);

            // Text colour, fill and stroke of the no-thanks button are applied only when it is
            // shown.
            if(builder.noThanksButtonVisible){
                premiumView.setNoThanksButtonVisibility(View.VISIBLE);
                premiumView.setNoThanksButtonTextColor(builder.noThanksTextColor);
                GradientDrawable noThanksButtonBgDrawable = premiumView.getDismissLayoutBgDrawable();
                noThanksButtonBgDrawable.setColor(builder.noThanksBackgroundColor);
                noThanksButtonBgDrawable.setStroke(dpToPx(contextRef.get(), 1.5f), builder.noThanksStrokeColor);
            }else{
                premiumView.setNoThanksButtonVisibility(View.GONE);
            }

            // Vertical padding is passed first, then horizontal, both converted from dp to px.
            premiumView.setSize(dpToPx(contextRef.get(), builder.offerPaddingVertical),
                    dpToPx(contextRef.get(), builder.offerPaddingHorizontal));

            // The default name is "ic_close". getIdentifier returns 0 for a name with no matching
            // drawable, and the id is passed to the view either way.
            if(builder.closeButtonIcon != null) {
                int id = contextRef.get().getResources().getIdentifier(builder.closeButtonIcon, "drawable", contextRef.get().getPackageName());
                premiumView.setCloseButtonDrawable(id);
            }

            premiumView.setHeaderBackgroundColor(builder.headerBackgroundColor);
            premiumView.setHeaderTextColor(builder.headerTextColor);
            premiumView.setHeaderTextSize(builder.headerTextSize);
            premiumView.setHeaderText(builder.headerText);
            // A font is loaded from the app's assets only when its path is non-null and non-empty;
            // otherwise the view keeps its own typeface.
            if(builder.headerFontPath != null && !builder.headerFontPath.isEmpty()) {
                Typeface typeface = Typeface.createFromAsset(contextRef.get().getAssets(), builder.headerFontPath);
                premiumView.setHeaderTextFont(typeface);
            }
            if(builder.commonFontPath != null && !builder.commonFontPath.isEmpty()) {
                Typeface typeface = Typeface.createFromAsset(contextRef.get().getAssets(), builder.commonFontPath);
                premiumView.setCommonFont(typeface);
            }

            premiumView.setRestoreTextColor(builder.restoreTextColor);
            // -1 is the Builder's default for the resource id, so by default mainBackgroundColor
            // is applied (0 unless set).
            if(builder.mainBackgroundResId != -1) {
                premiumView.setMainBackgroundResId(builder.mainBackgroundResId);
            }else {
                premiumView.setMainBackgroundColor(builder.mainBackgroundColor);
            }
            premiumView.setPremiumScrollViewBackgroundImageScaleType(builder.backgroundScaleType);
            if(builder.offerBannerImageName != null){
                int id = contextRef.get().getResources().getIdentifier(builder.offerBannerImageName, "drawable", contextRef.get().getPackageName());
                premiumView.setOfferBannerDrawable(id);
            }
            premiumView.setOfferBannerColor(builder.offerBannerColor);
            premiumView.setOfferTextColor(builder.offerTextColor);
            premiumView.setRecommendedTextColor(builder.recommendedTextColor);
            // Both colours are stored in fields as well, because refreshPrices applies them again
            // to the unpurchased buttons.
            purchaseButtonTextColor = builder.purchaseButtonTextColor;
            premiumView.setPurchaseButtonTextColor(purchaseButtonTextColor);
            textColor = builder.textColor;
            premiumView.setTextColor(textColor);
            premiumView.setPriceTextColor(builder.priceTextColor);

            // Margins are passed in end, start, top, bottom order, each converted from dp.
            premiumView.setBackgroundMargins(dpToPx(contextRef.get(),builder.sectionPaddingEnd),
                    dpToPx(contextRef.get(),builder.sectionPaddingStart),
                    dpToPx(contextRef.get(),builder.sectionPaddingTop),
                    dpToPx(contextRef.get(),builder.sectionPaddingBottom));

            premiumView.setCloseButtonPadding(dpToPx(contextRef.get(),builder.closeButtonPadding));
            premiumView.setCloseButtonSize(dpToPx(contextRef.get(), builder.closeButtonWidth), dpToPx(contextRef.get(), builder.closeButtonHeight));
            premiumView.setCloseButtonScaleType(builder.closeButtonScaleType);

            premiumView.setSubscriptionTermsTextColor(builder.subscriptionTermsTextColor);
            // The terms font falls back to the common font when no terms font path is given.
            if(builder.subscriptionTermsFontPath != null && !builder.subscriptionTermsFontPath.isEmpty()) {
                Typeface typeface = Typeface.createFromAsset(contextRef.get().getAssets(), builder.subscriptionTermsFontPath);
                premiumView.setSubscriptionTermsTextTypeface(typeface);
            }else if(builder.commonFontPath != null && !builder.commonFontPath.isEmpty()) {
                Typeface typeface = Typeface.createFromAsset(contextRef.get().getAssets(), builder.commonFontPath);
                premiumView.setSubscriptionTermsTextTypeface(typeface);
            }

            // The Done callback only logs, and the positive button is built hidden. Cancel
            // dismisses the dialog and then asks the listener to close the screen.
            if (processDialog == null) {
                processingListener = new DialogView.DialogListener() {
                    @Override
                    public void onNegativeClick() {
                        Log.i("ProcessD", "Processing Dialog Cancel clicked");
                        dismissProcessing();
                        onClose();
                    }

                    @Override
                    public void onPositiveClick() {
                        Log.i("ProcessD", "Processing Dialog Done clicked");
                    }
                };
                // All three dialogs share this styling chain. The processing dialog differs by
                // hiding the positive button and adding a progress line. The value 0 passed to the
                // visibility setters is View.VISIBLE. Width and height are passed unconverted,
                // unlike the dp values around them.
                processDialog = DialogBuilder.create(contextRef.get(), processingListener)
                        .setFontPath(builder.commonFontPath)
                        .setTitleFontPath(builder.headerFontPath)
                        .setIconVisibility(0)
                        .setTitleColor(builder.dialogTitleColor)
                        .setSubtitleSize(builder.dialogSubtitleSize)
                        .setMessageColor(builder.dialogMessageColor)
                        .setIconColor(builder.dialogIconColor)
                        .setTitleVisibility(0)
                        .setTextSize(builder.dialogTextSize)
                        .setButtonTextSize(builder.dialogButtonTextSize)
                        .setButtonTextColor(builder.dialogIconColor)
                        .setTitleSize(builder.dialogTitleSize)
                        .setPositiveButtonVisibility(View.GONE)
                        .setProgress(builder.loadingText, builder.progressVisible, builder.progressColor)
                        .setBackgroundColor(builder.processingDialogColor)
                        .setPrimaryLabel(builder.dialogPrimaryLabel)
                        .setLinkLabel(builder.dialogLinkLabel)
                        .setSecondaryLabel(builder.dialogSecondaryLabel)
                        .setTertiaryLabel(builder.dialogTertiaryLabel)
                        .setMargins(dpToPx(contextRef.get(),builder.dialogMarginStart),
                                dpToPx(contextRef.get(),builder.dialogMarginTop),
                                dpToPx(contextRef.get(),builder.dialogMarginEnd),
                                dpToPx(contextRef.get(),builder.dialogMarginBottom))
                        .setCornerRadius(dpToPx(contextRef.get(),builder.dialogCornerRadius))
                        .setBackgroundImage(builder.dialogBackgroundImageName)
                        .setButtonColor(builder.dialogButtonColor)
                        .setPositiveButtonBackground(builder.dialogButtonImageName)
                        .setNegativeButtonBackground(builder.dialogSecondaryButtonImageName)
                        .setButtonHeight(dpToPx(contextRef.get(), builder.dialogButtonHeight))
                        .setButtonPadding(dpToPx(contextRef.get(), builder.dialogButtonPadding[0]), dpToPx(contextRef.get(), builder.dialogButtonPadding[1]),
                                dpToPx(contextRef.get(), builder.dialogButtonPadding[2]), dpToPx(contextRef.get(), builder.dialogButtonPadding[3]))
                        .setSize(builder.dialogWidth, builder.dialogHeight).build();
            }
            // emailDialogListener is a field initializer, so it has already run before the
            // constructor body, and the listener is non-null when passed here.
            if (emailDialog == null) {
                emailDialog = DialogBuilder.create(contextRef.get(), emailDialogListener)
                        .setFontPath(builder.commonFontPath)
                        .setTitleFontPath(builder.headerFontPath)
                        .setIconVisibility(0)
                        .setTitleColor(builder.dialogTitleColor)
                        .setSubtitleSize(builder.dialogSubtitleSize)
                        .setMessageColor(builder.dialogMessageColor)
                        .setIconColor(builder.dialogIconColor)
                        .setTitleVisibility(0)
                        .setTextSize(builder.dialogTextSize)
                        .setButtonTextSize(builder.dialogButtonTextSize)
                        .setButtonTextColor(builder.dialogIconColor)
                        .setTitleSize(builder.dialogTitleSize)
                        .setPositiveButtonVisibility(View.VISIBLE)
                        .setBackgroundColor(builder.processingDialogColor)
                        .setPrimaryLabel(builder.dialogPrimaryLabel)
                        .setLinkLabel(builder.dialogLinkLabel)
                        .setSecondaryLabel(builder.dialogSecondaryLabel)
                        .setTertiaryLabel(builder.dialogTertiaryLabel)
                        .setMargins(dpToPx(contextRef.get(),builder.dialogMarginStart),
                                dpToPx(contextRef.get(),builder.dialogMarginTop),
                                dpToPx(contextRef.get(),builder.dialogMarginEnd),
                                dpToPx(contextRef.get(),builder.dialogMarginBottom))
                        .setCornerRadius(dpToPx(contextRef.get(),builder.dialogCornerRadius))
                        .setBackgroundImage(builder.dialogBackgroundImageName)
                        .setButtonColor(builder.dialogButtonColor)
                        .setPositiveButtonBackground(builder.dialogButtonImageName)
                        .setNegativeButtonBackground(builder.dialogSecondaryButtonImageName)
                        .setButtonHeight(dpToPx(contextRef.get(), builder.dialogButtonHeight))
                        .setButtonPadding(dpToPx(contextRef.get(), builder.dialogButtonPadding[0]), dpToPx(contextRef.get(), builder.dialogButtonPadding[1]),
                                dpToPx(contextRef.get(), builder.dialogButtonPadding[2]), dpToPx(contextRef.get(), builder.dialogButtonPadding[3]))
                        .setSize(builder.dialogWidth, builder.dialogHeight).build();
            }

            // Preset with the "no purchases" text. showRestoreResult later replaces the message
            // and toggles the positive button.
            DialogContent emailDialogContent = new DialogContent();
            emailDialogContent.setTitle(contextRef.get().getString(StringIds.restoreDialogTitle));
            emailDialogContent.setMessage(contextRef.get().getResources().getString(StringIds.noPurchasesFound)
                    + " " + contextRef.get().getResources().getString(StringIds.contactSupportHint));
            emailDialogContent.setNegativeButtonText(contextRef.get().getResources().getString(StringIds.restoreDialogNegative));
            emailDialogContent.setPositiveButtonText(contextRef.get().getResources().getString(StringIds.restoreDialogPositive));
            emailDialog.setContent(emailDialogContent);

            // Its content is not set here; showErrorDialog supplies it each time the dialog is
            // shown.
            if (errorDialog == null) {
                errorDialog = DialogBuilder.create(contextRef.get(), errorDialogListener)
                        .setFontPath(builder.commonFontPath)
                        .setTitleFontPath(builder.headerFontPath)
                        .setIconVisibility(0)
                        .setTitleColor(builder.dialogTitleColor)
                        .setSubtitleSize(builder.dialogSubtitleSize)
                        .setMessageColor(builder.dialogMessageColor)
                        .setIconColor(builder.dialogIconColor)
                        .setButtonTextSize(builder.dialogButtonTextSize)
                        .setTitleVisibility(0)
                        .setTextSize(builder.dialogTextSize)
                        .setButtonTextColor(builder.dialogIconColor)
                        .setTitleSize(builder.dialogTitleSize)
                        .setPositiveButtonVisibility(View.VISIBLE)
                        .setBackgroundColor(builder.processingDialogColor)
                        .setPrimaryLabel(builder.dialogPrimaryLabel)
                        .setLinkLabel(builder.dialogLinkLabel)
                        .setSecondaryLabel(builder.dialogSecondaryLabel)
                        .setTertiaryLabel(builder.dialogTertiaryLabel)
                        .setMargins(dpToPx(contextRef.get(),builder.dialogMarginStart),
                                dpToPx(contextRef.get(),builder.dialogMarginTop),
                                dpToPx(contextRef.get(),builder.dialogMarginEnd),
                                dpToPx(contextRef.get(),builder.dialogMarginBottom))
                        .setCornerRadius(dpToPx(contextRef.get(),builder.dialogCornerRadius))
                        .setBackgroundImage(builder.dialogBackgroundImageName)
                        .setButtonColor(builder.dialogButtonColor)
                        .setPositiveButtonBackground(builder.dialogButtonImageName)
                        .setNegativeButtonBackground(builder.dialogSecondaryButtonImageName)
                        .setButtonHeight(dpToPx(contextRef.get(), builder.dialogButtonHeight))
                        .setButtonPadding(dpToPx(contextRef.get(), builder.dialogButtonPadding[0]), dpToPx(contextRef.get(), builder.dialogButtonPadding[1]),
                                dpToPx(contextRef.get(), builder.dialogButtonPadding[2]), dpToPx(contextRef.get(), builder.dialogButtonPadding[3]))
                        .setSize(builder.dialogWidth, builder.dialogHeight).build();
            }

            // A named image is looked up as a drawable. When no drawable matches (id 0), only an
            // error is logged and the background stays as it was. A null or empty name uses
            // scrollBackgroundColor instead, which defaults to 0.
            if ((builder.scrollBackgroundImageName != null) && !(builder.scrollBackgroundImageName.equals(""))) {
                int id = contextRef.get().getResources().getIdentifier(builder.scrollBackgroundImageName, "drawable", contextRef.get().getPackageName());
                if(id != 0) {
                    premiumView.setPremiumScrollViewBackgroundImageByResId(id);
                }else{
                    Log.e("PremiumPresenterImpl","setupUI: No Such Resource found !!");
                }
            } else {
                premiumView.setPremiumScrollViewBackgroundColor(builder.scrollBackgroundColor);
            }

        }
    }

    /**
     * Replaces the dialog content on each call with the processing title, the given message and a
     * Cancel label, then shows it. It does nothing before setupViews has built the dialog or after
     * the Activity is gone.
     */
    private void showProcessing(String msg) {
        if (contextRef != null && contextRef.get() != null && processDialog != null) {
            DialogContent processingDialogContent = new DialogContent();
            processingDialogContent.setTitle(contextRef.get().getResources().getString(StringIds.processingTitle));
            processingDialogContent.setMessage(msg);
            processingDialogContent.setNegativeButtonText(contextRef.get().getResources().getString(StringIds.processingCancel));
            processDialog.setContent(processingDialogContent);
            processDialog.show();
        }
    }

    /**
     * Runs on query completion (handler code 3). No stored purchases gives the "no purchases" text
     * and shows the positive button that starts the support email. Any stored purchase gives the
     * restored text and hides that button. Nothing is shown when the manager is gone.
     */
    private void showRestoreResult() {
        if (contextRef != null && contextRef.get() != null) {
            final String restoreText;
            if (billingRef != null && billingRef.get() != null) {
                List purchases;
                purchases = billingRef.get().getPurchasesFromDb();
                if (purchases.isEmpty()) {
                    restoreText = contextRef.get().getResources().getString(StringIds.noPurchasesFound)
                            + " " + contextRef.get().getResources().getString(StringIds.contactSupportHint);
                    emailDialog.setPositiveButtonVisibility(View.VISIBLE);
                } else {
                    restoreText = contextRef.get().getResources().getString(StringIds.purchasesRestored);
                    emailDialog.setPositiveButtonVisibility(View.GONE);
                }
                emailDialog.setMessage(restoreText);
                emailDialog.show();
            }
        }
    }

    /**
     * A non-empty purchase list rebuilds the plan image view and attaches it. A null or empty list
     * skips that step, but prices are refreshed either way while the Activity is alive.
     */
    @Override
    public void onPurchasesUpdated(List purchases) {
        if (contextRef.get() != null) {
            if (purchases != null) {
                if (!purchases.isEmpty()) {
                    premiumProducts.setPurchases(purchases);
                    premiumView.attachView(premiumProducts.getView());
                }
            }
            refreshPrices();
        }

    }

    /**
     * The message text goes into msg.obj, but code 3 does not read it.
     */
    @Override
    public void onQueryComplete() {
        Message msg = handler.obtainMessage(3, " Purchase Query Complete");
        handler.sendMessage(msg);
    }

    /**
     * Rejects a click within 1500 ms of the last accepted one. Rejected clicks do not move the
     * timestamp. Example: accepted at 10000 ms; a click at 11000 is rejected; one at 11600 is
     * accepted because 1600 ≥ 1500.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void dismissProcessing() {
        if (processDialog != null) {
            processDialog.dismiss();
        }
    }

    /**
     * New content on each call: the error title, a message chosen by current connectivity, and
     * both button labels.
     */
    private void showErrorDialog() {
        if (contextRef != null && contextRef.get() != null && errorDialog != null) {
            DialogContent errorDialogContent = new DialogContent();
            errorDialogContent.setTitle(contextRef.get().getString(StringIds.errorTitle));
            if (isNetworkConnected()) {
                errorDialogContent.setMessage(contextRef.get().getResources().getString(StringIds.billingErrorMessage));
            } else {
                errorDialogContent.setMessage(contextRef.get().getResources().getString(StringIds.noInternetMessage));
            }
            errorDialogContent.setNegativeButtonText(contextRef.get().getResources().getString(StringIds.errorDialogNegative));
            errorDialogContent.setPositiveButtonText(contextRef.get().getResources().getString(StringIds.errorDialogPositive));
            errorDialog.setContent(errorDialogContent);
            errorDialog.show();
        }
    }

    /**
     * Converts dp to px with round-half-up through +0.5 and int truncation; for example, 1.5 dp at
     * density 2.75 gives 4.625, which becomes 4. A null context returns -1.
     */
    private int dpToPx(Context context, float dp) {
        if(context != null) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f);
        }
        return -1;
    }

    /**
     * Maps the last character of a period string to a unit label: 'D', 'W', 'M' or 'Y'; for
     * example, "P3M" gives the month label. Any other letter gives "". A null or empty string
     * throws inside the try, so it also returns "".
     */
    private String getPeriodLabel(Resources res, String period) {
        try {
            switch (period.charAt(period.length() - 1)) {
                case 'D':
                    return res.getString(StringIds.day);
                case 'W':
                    return res.getString(StringIds.week);
                case 'M':
                    return res.getString(StringIds.month);
                case 'Y':
                    return res.getString(StringIds.year);
                default:
                    return "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onClose() {
        if(listenerRef.get() != null) {
            listenerRef.get().onCloseRequested();
        }
    }


    /**
     * isClickAllowed is evaluated first, so the shared timestamp updates even if the manager is
     * gone. A click on any purchase button therefore blocks the other two for 1.5 s as well.
     */
    @Override
    public void onYearlyPurchase(Activity activity) {
        if (this.isClickAllowed() && billingRef != null && billingRef.get() != null) {
            billingRef.get().launchPurchaseFlow(activity, yearlySku);
        }
    }

    @Override
    public void onInAppPurchase(Activity activity) {
        if (this.isClickAllowed() && billingRef != null && billingRef.get() != null) {
            billingRef.get().launchPurchaseFlow(activity, inAppSku);
        }
    }

    @Override
    public void onMonthlyPurchase(Activity activity) {
        if (this.isClickAllowed() && billingRef != null && billingRef.get() != null) {
            billingRef.get().launchPurchaseFlow(activity, monthlySku);
        }
    }


    /**
     * Joins the manager's log into the email body, starting with a space and ending each entry
     * with " \n". For example, entries "a" and "b" give " a \nb \n". Processing is dismissed
     * whether or not an email was attempted.
     */
    @Override
    public void onHistoryComplete() {
        if (billingRef != null && billingRef.get() != null) {
            String orderDetails = " ";
            for (String str : billingRef.get().getLog()) {
                orderDetails = orderDetails.concat(str + " \n");
            }
            sendSupportEmail(orderDetails);
        }
        dismissProcessing();
    }

    /**
     * Message code 2 refreshes prices and then dismisses the processing dialog.
     */
    @Override
    public void onSetupComplete() {
        Message msg = handler.obtainMessage(2, " Purchase Query Complete");
        handler.sendMessage(msg);
    }

    /**
     * Shows the processing dialog, re-registers the billing and query listeners that onResume
     * cleared, and then starts the manager's connection.
     */
    @Override
    public void onResumeBilling() {
        if (contextRef != null && contextRef.get() != null) {
            showProcessing(contextRef.get().getResources().getString(StringIds.processingMessage));
            if(billingRef != null && billingRef.get() != null) {
                billingRef.get().setBillingListener(this);
                billingRef.get().setQueryListener(this);
                billingRef.get().startConnection();
            }
        }
    }

    /**
     * Sent through the handler because the text ends up in processDialog, which must be updated on
     * the main thread.
     */
    @Override
    public void onStatusChanged(String status) {
        Message msg = handler.obtainMessage(4, status);
        handler.sendMessage(msg);
    }

    /**
     * The int is boxed into msg.obj, and code 5 only refreshes prices.
     */
    @Override
    public void onPurchaseResult(int state) {
        Message msg = handler.obtainMessage(5, state);
        handler.sendMessage(msg);
    }

    /**
     * Reports connected when the Activity is gone. Otherwise it is true only when there is an
     * active network and it is connected.
     */
    private boolean isNetworkConnected() {
        boolean networkStatus = true;
        if (contextRef.get() != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkStatus = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return networkStatus;
    }

    /**
     * Clears the manager's query and billing listeners and ignores the result; onResumeBilling
     * registers them again.
     */
    @Override
    public void onResume() {
        isBillingReady();
    }

    @Override
    public View getView() {
        return (View) premiumView;
    }

    /**
     * Only the timer and the listener fields are cleared here. close() dismisses the dialogs.
     */
    @Override
    public void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer  = null;
        }
        emailDialogListener = null;
        errorDialogListener = null;
        processingListener = null;
    }

    /**
     * Dismisses the dialogs, which would otherwise outlive the closing screen.
     */
    @Override
    public void close() {
        dismissProcessing();
        if (emailDialog != null) {
            emailDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * FAILED opens the error dialog, and INITIALIZE or IN_PROGRESS opens the processing dialog.
     * Any other state leaves the dialogs as they are.
     */
    private void updateBillingStatus() {

        if(billingRef != null && billingRef.get() != null) {
            if (billingRef.get().getState() == BillingState.FAILED) {
                showErrorDialog();
            } else if (billingRef.get().getState() == BillingState.INITIALIZE || billingRef.get().getState() == BillingState.IN_PROGRESS) {
                showProcessing(" Initialized ");
            }
        }
    }

    /**
     * Negative dismisses the dialog and closes the screen. Positive dismisses it, shows
     * processing, and calls the manager's onResume to retry billing.
     */
    private DialogView.DialogListener errorDialogListener = new DialogView.DialogListener() {
        @Override
        public void onNegativeClick() {
            if (errorDialog != null) {
                errorDialog.dismiss();
                onClose();
            }
        }

        @Override
        public void onPositiveClick() {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            showProcessing("Please wait");
            if(billingRef != null && billingRef.get() != null) {
                billingRef.get().onResume();
            }
        }

    };

    /**
     * Positive starts a purchase-history query and registers the presenter as query listener. It
     * then shows processDialog with whatever content it last held. onHistoryComplete later sends
     * the support email with the log.
     */
    private DialogView.DialogListener emailDialogListener = new DialogView.DialogListener() {
        @Override
        public void onNegativeClick() {
            if (emailDialog != null) {
                emailDialog.dismiss();
            }
        }

        @Override
        public void onPositiveClick() {
            if (billingRef != null && billingRef.get() != null) {
                Log.i("IAP Demo", " Email this" + billingRef.get().getLog());
                billingRef.get().queryPurchaseHistory();
                billingRef.get().setQueryListener(PremiumPresenterImpl.this);
                if (processDialog != null) {
                    processDialog.show();
                }
            }
            if (emailDialog != null) {
                emailDialog.dismiss();
            }
        }
    };

    /**
     * Collects configuration with defaults, and every setter returns this for chaining. Paddings,
     * margins, corner radius, close-button size, dialog button height and dialog button padding
     * are taken in dp and converted with dpToPx. Text sizes and the dialog's width and height are
     * passed through unchanged.
     */
    public static class Builder {
        private final Context context;
        private final Listener listener;
        private final BillingManager billingDataSource;
        private String inAppSkuId = null;
        private String monthlySkuId = null;
        private String yearlySkuId = null;
        /**
         * Fill of the restore, recommended and trial backgrounds, and the stroke colour of the
         * plan layouts.
         */
        private int primaryColor = Color.parseColor("#ffb400");
        /**
         * This name and the dot, offer-banner and scroll-background names are resolved as drawable
         * resources in the app package.
         */
        private String closeButtonIcon ="ic_close";
        private int headerBackgroundColor =Color.parseColor("#000000") ;
        private int headerTextColor =Color.WHITE ;
        private int headerTextSize = 18;
        private String headerFontPath = null;
        private String commonFontPath = null;
        private int restoreTextColor = Color.parseColor("#ffffff");
        /**
         * Used only when mainBackgroundResId stays at -1.
         */
        private int mainBackgroundColor = 0;
        private int mainBackgroundResId = -1;
        private ImageView.ScaleType backgroundScaleType = ImageView.ScaleType.CENTER_CROP;
        private String dotImageName = "dot";
        private int dotColor = Color.parseColor("#000000");
        private int annualPlanBackgroundColor = Color.parseColor("#ffffff");
        private String offerBannerImageName = "offer_banner";
        private int offerTextColor = Color.parseColor("#000000");
        private int recommendedTextColor =Color.parseColor("#ffffff") ;
        private int purchaseButtonTextColor = Color.parseColor("#848484");
        private int textColor = Color.WHITE;
        /**
         * In dp; converted and passed to the view, vertical first.
         */
        private int offerPaddingHorizontal = 30;
        private int offerPaddingVertical = 30;
        private int sectionPaddingTop =0;
        private int sectionPaddingStart = 0;
        private int sectionPaddingEnd = 0;
        private int sectionPaddingBottom = 0;
        private int dialogMarginStart = 0;
        private int dialogMarginTop =  0;
        private int dialogMarginEnd = 0;
        private int dialogMarginBottom = 0;
        private int closeButtonPadding = 0;
        private int processingDialogColor = Color.WHITE;
        private int dialogButtonTextSize = 0;
        private String dialogPrimaryLabel = null;
        private String dialogSecondaryLabel = null;
        private String dialogTertiaryLabel = null;
        private String dialogLinkLabel = null;
        private int dialogCornerRadius = 0;
        private int dialogTextSize = 16;
        private int dialogTitleSize = 12;
        private int dialogSubtitleSize = 12;
        private int dialogIconColor = Color.BLACK;
        private int dialogTitleColor = Color.BLACK;
        private int dialogMessageColor = Color.YELLOW;
        /**
         * Passed to the dialogs as given, without dp conversion.
         */
        private int dialogWidth = 0;
        private int dialogHeight = 0;
        private int scrollBackgroundColor = 0;
        private String scrollBackgroundImageName = null;
        private int termsTextSize = 18;
        private int imagePaddingTop = 0;
        private int imagePaddingStart = 0;
        private int imagePaddingEnd = 0;
        private int imagePaddingBottom = 0;
        /**
         * Passed to PlanImageBuilder along with the dot colour and image.
         */
        private int dotCount = 3;
        private String featuresHeaderText =  null;
        private int featuresHeaderTextSize = 22;
        private int featuresHeaderTextColor = Color.WHITE;
        private boolean noThanksButtonVisible = false;
        private int noThanksStrokeColor = Color.parseColor("#ffb400");
        private int noThanksBackgroundColor = Color.WHITE;
        private int noThanksTextColor = Color.BLACK;
        private int subscriptionTermsTextColor = Color.WHITE;
        private String subscriptionTermsFontPath = null;
        private String developerEmail = null;
        private String headerText = null;
        private ImageView.ScaleType closeButtonScaleType = ImageView.ScaleType.FIT_CENTER;
        private int closeButtonWidth = 32;
        private int closeButtonHeight = 32;
        private int offerBannerColor = Color.parseColor("#ffb400");
        private int priceTextColor = Color.WHITE;
        private String dialogBackgroundImageName = null;
        private int dialogButtonColor = Color.TRANSPARENT;
        private String dialogButtonImageName = null;
        private String dialogSecondaryButtonImageName = null;
        private int dialogButtonHeight = 0;
        /**
         * Order is left, top, right, bottom, each in dp.
         */
        private int[] dialogButtonPadding = {0, 0, 0, 0};
        /**
         * These three go to the processing dialog's progress line, and only to that dialog.
         */
        private String loadingText = null;
        private boolean progressVisible = false;
        private int progressColor = Color.parseColor("#ffb400");

        /**
         * Private, so instances come only from newBuilder. The three arguments are checked later,
         * in the presenter constructor.
         */
        private Builder(Context context, Listener listener, BillingManager billingDataSource) {
            this.context = context;
            this.listener = listener;
            this.billingDataSource = billingDataSource;
        }

        public Builder withFeaturesTextSize(int size){
            this.featuresHeaderTextSize = size;
            return this;
        }

        /**
         * A null name skips the resource lookup, and the dot image id stays 0.
         */
        public Builder withDotImageName(String name){
            this.dotImageName = name;
            return this;
        }

        public Builder withDotColor(int color){
            this.dotColor = color;
            return this;
        }

        public Builder withDotCount(int count){
            this.dotCount = count;
            return this;
        }

        /**
         * The four image paddings go to PlanImageBuilder as given, without dp conversion here.
         */
        public Builder withImagePaddingBottom(int value){
            this.imagePaddingBottom = value;
            return this;
        }

        public Builder withImagePaddingTop(int value){
            this.imagePaddingTop = value;
            return this;
        }

        public Builder withImagePaddingEnd(int value){
            this.imagePaddingEnd = value;
            return this;
        }

        public Builder withImagePaddingStart(int value){
            this.imagePaddingStart = value;
            return this;
        }

        /**
         * Background colour of all three dialogs, not only the processing one.
         */
        public Builder withProcessingDialogColor(int color) {
            this.processingDialogColor = color;
            return this;
        }

        /**
         * The label setters apply to all three dialogs.
         */
        public Builder withDialogPrimaryLabel(String label) {
            this.dialogPrimaryLabel = label;
            return this;
        }

        public Builder withDialogSecondaryLabel(String label) {
            this.dialogSecondaryLabel = label;
            return this;
        }

        public Builder withDialogCornerRadius(int radius) {
            this.dialogCornerRadius = radius;
            return this;
        }

        /**
         * Each margin is in dp. The dialog builder receives them in start, top, end, bottom order.
         */
        public Builder withDialogMargins(int start,int top,int end,int bottom) {
            this.dialogMarginStart = start;
            this.dialogMarginTop = top;
            this.dialogMarginEnd = end;
            this.dialogMarginBottom = bottom;
            return this;
        }

        public Builder withDialogTitleColor(int color) {
            this.dialogTitleColor = color;
            return this;
        }

        public Builder withDialogSubtitleSize(int size) {
            this.dialogSubtitleSize = size;
            return this;
        }

        public Builder withDialogMessageColor(int color) {
            this.dialogMessageColor = color;
            return this;
        }

        public Builder withDialogTertiaryLabel(String label) {
            this.dialogTertiaryLabel = label;
            return this;
        }

        public Builder withDialogTextSize(int size) {
            this.dialogTextSize = size;
            return this;
        }

        /**
         * Also used as the dialogs' button text colour.
         */
        public Builder withDialogIconColor(int color) {
            this.dialogIconColor = color;
            return this;
        }

        public Builder withDialogTitleSize(int size) {
            this.dialogTitleSize = size;
            return this;
        }

        /**
         * Passed to each dialog unconverted.
         */
        public Builder withDialogWidthAndHeight(int width, int height) {
            this.dialogWidth = width;
            this.dialogHeight = height;
            return this;
        }

        public Builder withHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder withHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        /**
         * Also sets the title font of the dialogs.
         */
        public Builder withHeaderFontPath(String headerFontPath) {
            this.headerFontPath = headerFontPath;
            return this;
        }

        public Builder withHeaderTextSize(int headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        /**
         * The three no-thanks colours apply only when withNoThanksButtonVisible(true) is set.
         */
        public Builder withNoThanksBackgroundColor(int color) {
            this.noThanksBackgroundColor = color;
            return this;
        }

        public Builder withNoThanksStrokeColor(int color) {
            this.noThanksStrokeColor = color;
            return this;
        }

        public Builder withNoThanksTextColor(int color) {
            this.noThanksTextColor = color;
            return this;
        }
        public Builder withOfferBannerImageName(String imageName) {
            this.offerBannerImageName = imageName;
            return this;
        }

        public Builder withOfferTextColor(int offerTextColor) {
            this.offerTextColor = offerTextColor;
            return this;
        }

        /**
         * Also fills the monthly plan and purchase-template backgrounds.
         */
        public Builder withAnnualPlanBackgroundColor(int annualPlanBackgroundColor) {
            this.annualPlanBackgroundColor = annualPlanBackgroundColor;
            return this;
        }

        /**
         * Applied to the view and reused by refreshPrices for the unpurchased yearly button.
         */
        public Builder withPurchaseButtonTextColor(int purchaseButtonTextColor) {
            this.purchaseButtonTextColor = purchaseButtonTextColor;
            return this;
        }

        public Builder withRecommendedTextColor(int recommendedTextColor) {
            this.recommendedTextColor = recommendedTextColor;
            return this;
        }

        public Builder withRestoreTextColor(int restoreTextColor) {
            this.restoreTextColor = restoreTextColor;
            return this;
        }

        /**
         * Leaving it null hides the monthly section and the yearly savings banner. If the yearly
         * SKU is also null, the screen is dismissed.
         */
        public Builder withMonthlySkuId(String monthlySkuId) {
            this.monthlySkuId = monthlySkuId;
            return this;
        }

        public Builder withYearlySkuId(String yearlySkuId) {
            this.yearlySkuId = yearlySkuId;
            return this;
        }

        /**
         * When false (the default), the no-thanks button is hidden.
         */
        public Builder withNoThanksButtonVisible(boolean noThanksButtonVisible) {
            this.noThanksButtonVisible = noThanksButtonVisible;
            return this;
        }

        public Builder withSubscriptionTermsTextColor(int subscriptionTermsTextColor) {
            this.subscriptionTermsTextColor = subscriptionTermsTextColor;
            return this;
        }

        /**
         * When empty or null, the terms text falls back to the common font.
         */
        public Builder withSubscriptionTermsFontPath(String subscriptionTermsFontPath) {
            this.subscriptionTermsFontPath = subscriptionTermsFontPath;
            return this;
        }

        /**
         * Applied to the view and reused for the unpurchased in-app and monthly buttons.
         */
        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withPrimaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        /**
         * All validation happens here, through the presenter constructor, which throws
         * RuntimeException for a missing or non-Activity context, listener, manager or developer
         * email.
         */
        public PremiumPresenterImpl build() {
            return new PremiumPresenterImpl(this);
        }

        public Builder withBackgroundScaleType(ImageView.ScaleType scaleType) {
            this.backgroundScaleType = scaleType;
            return this;
        }

        /**
         * Arguments are taken vertical first, then horizontal.
         */
        public Builder withOfferPadding(int offerPaddingVertical, int offerPaddingHorizontal) {
            this.offerPaddingHorizontal = offerPaddingHorizontal;
            this.offerPaddingVertical = offerPaddingVertical;
            return this;
        }

        /**
         * Taken in top, start, end, bottom order, but setupViews passes them to
         * setBackgroundMargins in end, start, top, bottom order.
         */
        public Builder withSectionPadding(int sectionPaddingTop, int sectionPaddingStart,
                                          int sectionPaddingEnd, int sectionPaddingBottom) {
            this.sectionPaddingTop = sectionPaddingTop;
            this.sectionPaddingStart = sectionPaddingStart;
            this.sectionPaddingEnd = sectionPaddingEnd;
            this.sectionPaddingBottom = sectionPaddingBottom;
            return this;
        }

        public Builder withCloseButtonIcon(String imageName) {
            this.closeButtonIcon = imageName;
            return this;
        }

        /**
         * Used for the body text, the plan images, the dialog text, and as the fallback for the
         * terms font.
         */
        public Builder withCommonFontPath(String commonFontPath) {
            this.commonFontPath = commonFontPath;
            return this;
        }

        /**
         * Required; build() throws while it is null.
         */
        public Builder withDeveloperEmail(String developerEmail) {
            this.developerEmail = developerEmail;
            return this;
        }

        /**
         * Shown only when non-null and non-empty; otherwise the features header is hidden.
         */
        public Builder withFeaturesHeaderText(String featuresHeaderText) {
            this.featuresHeaderText = featuresHeaderText;
            return this;
        }

        public Builder withFeaturesHeaderTextColor(int featuresHeaderTextColor) {
            this.featuresHeaderTextColor = featuresHeaderTextColor;
            return this;
        }

        public Builder withHeaderText(String headerText) {
            this.headerText = headerText;
            return this;
        }

        /**
         * Ignored while mainBackgroundResId is not -1.
         */
        public Builder withMainBackgroundColor(int color) {
            this.mainBackgroundColor = color;
            return this;
        }

        public Builder withCloseButtonScaleType(ImageView.ScaleType scaleType) {
            this.closeButtonScaleType = scaleType;
            return this;
        }

        /**
         * Both values are in dp and converted before being passed to the view.
         */
        public Builder withCloseButtonSize(int width, int height) {
            this.closeButtonWidth = width;
            this.closeButtonHeight = height;
            return this;
        }

        /**
         * In dp; converted before being passed to the view.
         */
        public Builder withCloseButtonPadding(int padding) {
            this.closeButtonPadding = padding;
            return this;
        }

        public Builder withOfferBannerColor(int color) {
            this.offerBannerColor = color;
            return this;
        }

        public Builder withPriceTextColor(int color) {
            this.priceTextColor = color;
            return this;
        }

        /**
         * The dialog's background image is passed to DialogBuilder by name.
         */
        public Builder withDialogBackgroundImageName(String name) {
            this.dialogBackgroundImageName = name;
            return this;
        }

        public Builder withDialogButtonColor(int color) {
            this.dialogButtonColor = color;
            return this;
        }

        /**
         * Background of the dialogs' positive button; the next setter sets the negative one.
         */
        public Builder withDialogButtonImageName(String name) {
            this.dialogButtonImageName = name;
            return this;
        }

        public Builder withDialogSecondaryButtonImageName(String name) {
            this.dialogSecondaryButtonImageName = name;
            return this;
        }

        public Builder withDialogButtonTextSize(int size) {
            this.dialogButtonTextSize = size;
            return this;
        }

        /**
         * In dp; converted before being passed to the dialogs.
         */
        public Builder withDialogButtonHeight(int height) {
            this.dialogButtonHeight = height;
            return this;
        }

        /**
         * Stores a new four-element array in left, top, right, bottom order.
         */
        public Builder withDialogButtonPadding(int left, int top, int right, int bottom) {
            this.dialogButtonPadding = new int[]{left, top, right, bottom};
            return this;
        }

        /** The processing dialog's loading line: its text, and whether a spinner of this colour leads it. */
        public Builder withLoadingText(String text) {
            this.loadingText = text;
            return this;
        }

        /**
         * Passed with the loading text and the colour to the processing dialog's setProgress.
         */
        public Builder withProgressVisible(boolean visible) {
            this.progressVisible = visible;
            return this;
        }

        public Builder withProgressColor(int color) {
            this.progressColor = color;
            return this;
        }

    }
}
