/*
 * Shows a premium subscription screen built by the PremiumPresenterImpl builder and, when the
 * caller asks for it, offers a rewarded video as a fallback once the user backs out without
 * premium. onCreate reads the intent extras, builds the presenter and the reward dialog, and both
 * are held in fields that later callbacks use. Back, the close button, presenter results and the
 * reward dialog buttons all end in finishWithResult, which returns whether a reward was earned. If
 * the application object is not an AddWatermarkApplication, no presenter is built and an error
 * dialog with an email report option is shown instead.
 */
package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import callback.PurchaseFlowCallback;
import app.image.DeviceUtils;
import dialog.DialogBuilder;
import dialog.DialogContent;
import dialog.DialogView;
import billing.premium.PremiumPresenter;
import billing.premium.PremiumPresenterImpl;
import com.ZenneZo.addwatermark.R;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the presenter's listener and the rewarded-ad callback target, so purchase, close
 * and reward events all arrive on this activity.
 */
public class PremiumActivity extends AppCompatActivity implements PremiumPresenter.Listener, PurchaseFlowCallback {

    /**
     * Stays null when the application object is not an AddWatermarkApplication, so every use is
     * null-checked.
     */
    private PremiumPresenter premiumDialog = null;
    /**
     * Read from the "showRewardVideoDialog" extra; when true, backing out without premium shows
     * the reward dialog instead of finishing.
     */
    private boolean showRewardVideoDialog = false;
    /**
     * Set only by onRewardEarned and sent back to the caller as the "isGetRewarded" extra in
     * finishWithResult.
     */
    private boolean isRewarded = false;
    /**
     * Picks the reward dialog message. STICKER is kept unless the intent carries another
     * RewardDialogType, so this is never null.
     */
    private RewardDialogType rewardDialogType = RewardDialogType.STICKER;
    private DialogView.DialogListener rewardListener;
    /**
     * Built in onCreate only when app is set, and shown later by hideAdBanner.
     */
    private DialogView rewardLoader = null;
    private AddWatermarkApplication app = null;
    /**
     * Used both as the request code for the report email and in the error text, e.g. "ERROR
     * CODE:4444".
     */
    private int requestCode = 4444;

    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);

        // Ignore the system font scale so the layouts keep their sizes
        final android.content.res.Configuration override = new android.content.res.Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        // Android requires applyOverrideConfiguration before resources are first used, so it runs
        // here rather than in onCreate. Copying the base configuration keeps every other field and
        // changes only the font scale.
        applyOverrideConfiguration(override);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setWindowBarColors(PremiumActivity.this, R.color.bg);
        setContentView(R.layout.activity_premium);
        WindowUtils.applyEdgeToEdgePadding(PremiumActivity.this, R.id.mainView);

        // Portrait is forced only below API 26; on newer versions this code leaves the orientation
        // unchanged.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both the intent and its extras are checked so a launch without extras keeps the field
        // defaults.
        if(getIntent() != null && getIntent().getExtras() != null){
            showRewardVideoDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);

            Object rewardDialogTypeObj = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The instanceof test rejects both a missing extra (null) and an extra of another
            // type, so rewardDialogType keeps its STICKER default in those cases.
            if(rewardDialogTypeObj instanceof RewardDialogType){
                rewardDialogType = (RewardDialogType)rewardDialogTypeObj;
            }
        }

        if (getApplication() instanceof AddWatermarkApplication) {
            app = (AddWatermarkApplication) getApplication();
        }

        // Seven feature lines for the presenter; the second joins three strings as "A B (C)." and
        // the last is a button label, all passed to the presenter at onPurchasesUpdated below.
        List<String> contentList = new ArrayList<>();
        contentList.add(getResources().getString(R.string.premium_content_5));
        contentList.add(getResources().getString(R.string.premium_content_4) + " " + getResources().getString(R.string.premium_content_3) + " (" + getResources().getString(R.string.premium_content_9) + ").");
        contentList.add(getResources().getString(R.string.premium_content_6));
        contentList.add(getResources().getString(R.string.premium_content_2));
        contentList.add(getResources().getString(R.string.premium_content_8));
        contentList.add(getResources().getString(R.string.premium_content_7));
        contentList.add(getResources().getString(R.string.premium_btn_1));

        // The presenter needs app.billingDataSource, so it and the reward dialog are built only
        // when the application cast above succeeded.
        if(app != null) {
            premiumDialog = PremiumPresenterImpl.newBuilder(this, this, app.billingDataSource)
                    .withHeaderText(getResources().getString(R.string.premium_title))
                    .withFeaturesHeaderText(getResources().getString(R.string.premium_title_index))
                    .withFeaturesHeaderTextColor(getResources().getColor(R.color.white))
                    .withCloseButtonScaleType(ImageView.ScaleType.FIT_CENTER)
                    .withCloseButtonIcon("ic_close_premium")
                    .withCloseButtonSize(25, 25)
                    .withCloseButtonPadding(5)
                    .withMainBackgroundColor(getResources().getColor(R.color.bg_light))
                    .withHeaderTextColor(getResources().getColor(R.color.white))
                    .withHeaderTextSize(20)
                    .withHeaderFontPath("Roboto-Bold_0.ttf")
                    .withCommonFontPath("Roboto-Regular_0.ttf")
                    .withCommonFontPath("Roboto-Regular_0.ttf")
                    .withPrimaryColor(getResources().getColor(R.color.green_beauty))
                    .withDotImageName("premium_dot")
                    .withDotColor(getResources().getColor(R.color.green_beauty))
                    .withOfferBannerColor(getResources().getColor(R.color.green_beauty))
                    .withOfferBannerImageName("offer_banner")
                    .withOfferBannerColor(getResources().getColor(R.color.green_beauty))
                    .withPriceTextColor(getResources().getColor(R.color.green_beauty))
                    .withOfferTextColor(getResources().getColor(R.color.green_beauty))
                    .withPurchaseButtonTextColor(getResources().getColor(R.color.white))
                    .withProcessingDialogColor(getResources().getColor(R.color.green_light))
                    .withDialogBackgroundImageName("dialog_bg")
                    .withDialogButtonColor(getResources().getColor(R.color.green_beauty))
                    .withDialogButtonImageName("dialog_btn_bottom")
                    .withDialogTitleSize(16)
                    .withDialogTextSize(12)
                    .withDialogButtonTextSize(12)
                    .withDialogButtonHeight(30)
                    .withDialogTitleColor(getResources().getColor(R.color.green_beauty))
                    .withDialogIconColor(getResources().getColor(R.color.white))
                    .withDialogSecondaryButtonImageName("dialog_btn_bottom")
                    .withDialogButtonPadding(10,10,10,10)
                    .withDialogWidthAndHeight(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))
                    .withDialogCornerRadius(3)
                    .withDialogMargins(5, 5, 5, 5)
                    .withLoadingText(getResources().getString(R.string.please_wait))
                    .withDialogSubtitleSize(20)
                    .withDialogMessageColor(getResources().getColor(R.color.green_beauty))
                    .withProgressVisible(true)
                    .withProgressColor(getResources().getColor(R.color.green_beauty))
                    .withTextColor(getResources().getColor(R.color.white))
                    .withAnnualPlanBackgroundColor(getResources().getColor(R.color.bg_light))
                    .withPrimaryColor(getResources().getColor(R.color.green_beauty))
                    .withDeveloperEmail(getResources().getString(R.string.about_mail_address))
                    .withMonthlySkuId(getResources().getString(R.string.SIMPLY_SUBS_1_MONTH))
                    .withYearlySkuId(getResources().getString(R.string.SIMPLY_SUBS_1_YEAR))
                    .build();



            premiumDialog.onPurchasesUpdated(contentList);

            // The presenter's view goes inside premiumView, which hideAdBanner later hides as a
            // whole.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.premiumView);
            layout.addView(premiumDialog.getView());

            // Both buttons dismiss the reward dialog first. Negative finishes at once with the
            // current isRewarded. Positive asks the ads object for a rewarded ad with this
            // activity as the callback, so a reward comes back through onRewardEarned.
            rewardListener = new DialogView.DialogListener() {
                @Override
                public void onNegativeClick() {
                    if (rewardLoader != null) {
                        rewardLoader.dismiss();
                    }
                    finishWithResult();
                }

                @Override
                public void onPositiveClick() {
                    if (rewardLoader != null) {
                        rewardLoader.dismiss();
                    }
                    if(app != null) {
                        app.ads.showRewardedAd(PremiumActivity.this, 1, PremiumActivity.this);
                    }
                }
            };

            // Padding and height are given in dp and converted to pixels, e.g. 10 dp horizontal
            // and 5 dp vertical padding.
            rewardLoader = DialogBuilder.create(PremiumActivity.this, rewardListener)
                    .setFontPath("Roboto-Regular_0.ttf")
                    .setTitleFontPath("Roboto-Bold_0.ttf")
                    .setTitleColor(getResources().getColor(R.color.iconColorPrimary))
                    .setTitleTextStyle(0)
                    .setTitleSize(16)
                    .setContentTextStyle(0)
                    .setMessageColor(getResources().getColor(R.color.iconColorPrimary))
                    .setTextSize(12)
                    .setPositiveButtonTextColor(getResources().getColor(R.color.white))
                    .setNegativeButtonTextColor(getResources().getColor(R.color.iconColorPrimary))
                    .setButtonTextSize(12)
                    .setPositiveButtonBackground("round_solid_bg_yellow_border")
                    .setNegativeButtonBackground("round_solid_bg_yellow_border")
                    .setButtonPadding(DeviceUtils.dpToPx(PremiumActivity.this, 10f), DeviceUtils.dpToPx(PremiumActivity.this, 5f), DeviceUtils.dpToPx(PremiumActivity.this, 10f), DeviceUtils.dpToPx(PremiumActivity.this, 5f))
                    .setButtonHeight(DeviceUtils.dpToPx(PremiumActivity.this, 30f))
                    .build();

            DialogContent rewardContent = new DialogContent();
            rewardContent.setTitle(getResources().getString(R.string.reward_title));

            // The three branches cover every RewardDialogType value, and the field is never null,
            // so a message is always set.
            if(rewardDialogType == RewardDialogType.STICKER) {
                rewardContent.setMessage(getResources().getString(R.string.reward_content_sticker));
            }else if(rewardDialogType == RewardDialogType.BACKGROUND) {
                rewardContent.setMessage(getResources().getString(R.string.reward_content_bg));
            }else if(rewardDialogType == RewardDialogType.TEXTURE) {
                rewardContent.setMessage(getResources().getString(R.string.reward_content_texture));
            }

            rewardContent.setPositiveButtonText(getResources().getString(R.string.ok));
            rewardContent.setNegativeButtonText(getResources().getString(R.string.about_contact_text_3));

            rewardLoader.setContent(rewardContent);
        }else {
            // Without the application object there is no billing source, so only the error dialog
            // is shown and its buttons end the activity.
            showErrorDialog(getResources().getString(R.string.about_contact_text), getResources().getString(R.string.about_contact_text_1), "ERROR CODE:" + requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        if(app != null) {
            // The ads layer is told the current premium state before leaving, so a purchase made
            // on this screen is reflected there.
            app.ads.updatePremiumStatus(app.isPremiumAvailable());
        }

        // The reward dialog is shown only when all three hold: app is set, premium is not owned,
        // and the caller asked for it. For example, with no premium and showRewardVideoDialog
        // true, the screen hides and the reward dialog appears; any other case finishes.
        if(app == null || app.isPremiumAvailable() || !showRewardVideoDialog) {
            finishWithResult();
        }else {
            hideAdBanner();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before super.onDestroy; it is null when onCreate took the
        // error path.
        if(premiumDialog != null) {
            premiumDialog.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResultReceived(String result) {
        finishWithResult();
    }

    @Override
    public void onCancel() {
        finishWithResult();
    }

    @Override
    public void onCloseRequested() {
        // The presenter's close button follows the same path as the system back key, including the
        // reward dialog check.
        onBackPressed();
    }

    /**
     * The result code is always RESULT_OK, so the caller must read the "isGetRewarded" extra to
     * tell whether a reward was earned.
     */
    private void finishWithResult() {
        if(premiumDialog != null) {
            premiumDialog.close();
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isGetRewarded", isRewarded);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        // Called after finish: no enter animation, and the screen slides down on exit.
        overridePendingTransition(0, R.anim.slide_down);
    }

    // Hides the premium screen and offers the reward video dialog instead
    private void hideAdBanner() {
        findViewById(R.id.premiumView).setVisibility(View.GONE);
        // Reached only from onBackPressed when app is set, and rewardLoader is built in that same
        // branch of onCreate.
        rewardLoader.show();
    }

    @Override
    public void onRewardEarned() {
        isRewarded = true;
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the report email started in showErrorDialog ends the activity;
        // other request codes are ignored here.
        if(requestCode == this.requestCode) {
            finishWithResult();
        }
    }

    private void showErrorDialog(String title, String content, String errorMsg) {
        final Dialog aboutDialog = new Dialog(this, R.style.FullHeightDialog);
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so only its two buttons close it.
        aboutDialog.setCancelable(false);
        aboutDialog.setContentView(R.layout.layout_about_dialog);

        TextView aboutTitle = (TextView) aboutDialog.findViewById(R.id.aboutTitle);
        aboutTitle.setText(title);

        TextView aboutContent = (TextView) aboutDialog.findViewById(R.id.aboutContent);
        aboutContent.setText(content);

        Button aboutBtn = aboutDialog.findViewById(R.id.aboutBtn1);
        aboutBtn.setText(getResources().getString(R.string.ok));
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.dismiss();
                // Dismissing alone would leave an empty activity, so OK also finishes with a
                // result.
                finishWithResult();
            }
        });

        Button sendBtn = aboutDialog.findViewById(R.id.aboutBtn2);
        sendBtn.setText(getResources().getString(R.string.send_report));
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.dismiss();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the
                // address, subject and body come from the extras.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.about_mail_address)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.about_mail_subject) + " V6.3 59");
                // The body holds the explanatory text, the error code and the device info,
                // separated by blank lines.
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.about_contact_text_1) + "\n\n" + errorMsg + "\n\n" + getResources().getString(R.string.about_deviceinfo) + "\n"  + DeviceUtils.deviceInfo(PremiumActivity.this));
                try {
                    // Started for a result so that returning from the email app finishes this
                    // activity through onActivityResult.
                    startActivityForResult(emailIntent, requestCode);
                } catch (android.content.ActivityNotFoundException ex) {
                    // With no email app installed, the exception is logged and the activity stays
                    // open with the dialog already dismissed.
                    ErrorLogger.log(ex, "Exception");
                }
            }
        });

        aboutDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PremiumActivity.this), ScreenUtils.getScreenHeight(PremiumActivity.this));
        if (aboutDialog.getWindow() != null) {
            // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own
            // background shows over the full-screen window.
            aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            aboutDialog.getWindow().getAttributes().windowAnimations = R.style.ShowDialogWindowAnimation;
        }

        aboutDialog.show();
    }

    /**
     * Passed in through the "rewardVideoDialogType" extra as a Serializable and used only to pick
     * the reward dialog message.
     */
    public enum RewardDialogType{
        STICKER,
        BACKGROUND,
        TEXTURE
    }
}
