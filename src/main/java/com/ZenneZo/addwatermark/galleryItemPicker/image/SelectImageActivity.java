/*
 * Hosts an image-picking screen that a presenter drives through the MediaHost callbacks. onCreate
 * binds the views, loads a banner ad, reads the template id and "max" extras, and builds the
 * presenter, passing the remaining daily count only for non-premium users. The presenter then
 * calls back here to show the step guide, the info, error and trim-choice dialogs, the daily-limit
 * popup or the premium screen. Lifecycle, back presses and activity results are forwarded to the
 * presenter. The banner is removed once premium becomes available, whether on resume or after
 * either premium request returns.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.image;

import ads.AdBanner;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.host.ActivityCallbacks;
import app.host.MediaHost;
import app.image.PermissionHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.DailyLimitUtil;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectImageActivity extends AppCompatActivity implements MediaHost, View.OnClickListener {
    /**
     * Stays -1 when the launching intent carries no "templateId" extra; it is passed unchanged to
     * the presenter builder.
     */
    private int templateId = -1;
    /**
     * Replaced in onCreate whenever the intent has any extras; Bundle.getInt returns 0 when "max"
     * is absent, so extras without "max" set this to 0 rather than keeping 200.
     */
    private int maxCount = 200;

    private RelativeLayout topLayout;
    private LinearLayout footerLayout, controlsLayout, optionsLayout, stepLayout;
    private RelativeLayout permissionLayout, buttonLayout;
    private TextView actionTextOne, actionTextTwo, messageText;
    private ImageView firstIcon, secondIcon, thirdIcon, fourthIcon;
    private ImageButton previousButton, nextButton, backButton;
    private View mainView;
    /**
     * Index of the guide page shown by showStep, kept between 0 and 2 by the previous and next
     * handlers in pickMedia; it is not reset, so reopening the guide resumes at the last page
     * viewed.
     */
    private int currentStep = 0;
    /**
     * Elapsed-realtime stamp used by releaseMedia to debounce; seeded in onCreate, so calls in the
     * first two seconds after creation are also ignored.
     */
    private long lastClickTime = 0;
    private AddWatermarkApplication application = null;
    private AdBanner adController = null;
    /**
     * Holds the info dialog from showMedia while it is on screen; its dismiss listener sets this
     * back to null so a later call can build a new one.
     */
    private Dialog dialog = null;
    /**
     * Only created in onCreate for non-premium users; the notification paths below call
     * scheduleNotification on it.
     */
    private DailyLimitUtil dailyLimiter;
    private FirebaseAnalytics analytics;
    /**
     * Null unless the Application is an AddWatermarkApplication, which is why every presenter call
     * here is guarded.
     */
    private ActivityCallbacks presenter;
    private Typeface typeface;

    /**
     * Logs a "premium_clicked_image" event tagged "daily limit", then opens PremiumActivity with
     * request code 1022. onActivityResult removes the banner only when that request returns
     * RESULT_OK and premium is then available.
     */
    private void openPremiumScreen() {
        String time = TimeUtils.getTimestamp();
        Log.d("current_timestamp", "Time Stamp -> " + time);

        Bundle bundle = new Bundle();
        bundle.putString("timestamp", time);
        bundle.putString("popup_type", "daily limit");
        analytics.logEvent("premium_clicked_image", bundle);

        Intent intent = new Intent(SelectImageActivity.this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        startActivityForResult(intent, 1022);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }



    /**
     * Before API 33 (Tiramisu) notifications need no runtime permission, so this reports true;
     * from API 33 it checks POST_NOTIFICATIONS.
     */
    private boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        int status = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. The callback schedules the notification whether
     * or not the permission was granted.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                dailyLimiter.scheduleNotification();
            });

    /**
     * Shows the daily-limit popup with an animated premium image and two ways out. Either "enable"
     * control asks for notification permission, or schedules at once if it is already held. The
     * premium button opens PremiumActivity. Tapping outside does not close it.
     */
    private void showLimitExceededDialog() {
        Log.i("Sam_Limit_Dialog", "Inside limitExceedsDialog Method ");

        final Dialog successDialog = new Dialog(this, R.style.DialogTheme);
        successDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        successDialog.setContentView(R.layout.dialog_daily_limit);

        successDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView getPremiumButton = successDialog.findViewById(R.id.getPremiumButton);
        ImageView enableButton = successDialog.findViewById(R.id.EnableButton);
        TextView enableText = successDialog.findViewById(R.id.EnableText);
        ImageView premiumImage = successDialog.findViewById(R.id.iv_premium_image);
        // Loads the drawable as a GIF, falls back to image_error if decoding fails, and lets Glide
        // pick the disk-cache strategy.
        RequestBuilder requestBuilder = (RequestBuilder) Glide.with(this).asGif().load(R.drawable.premium_image)
                .error(R.drawable.image_error);
        requestBuilder = (RequestBuilder) requestBuilder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        requestBuilder.into(premiumImage);
        successDialog.setCanceledOnTouchOutside(false);
        enableButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Three-way choice: permission already held schedules at once. If the system says
                // a rationale is due, the explanation dialog is shown first and asks after OK.
                // Otherwise the system prompt is launched directly. The popup is dismissed in
                // every branch.
                if(hasNotificationPermission())
                {
                    dailyLimiter.scheduleNotification();
                }
                else if(SelectImageActivity.this.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
                {
                    showPermissionRationaleDialog();
                }
                else
                {
                    requestNotificationPermission();
                }

                successDialog.dismiss();
            }
        });

        enableText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same branching as the enable button, so tapping the icon or its label behaves
                // identically.
                if(hasNotificationPermission())
                {
                    dailyLimiter.scheduleNotification();
                }
                else if(SelectImageActivity.this.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
                {
                    showPermissionRationaleDialog();
                }
                else
                {
                    requestNotificationPermission();
                }
                successDialog.dismiss();
            }
        });

        getPremiumButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPremiumScreen();
                successDialog.dismiss();
            }
        });
        successDialog.show();
    }
    /**
     * On API 33 and up the result arrives through permissionLauncher, which then schedules. Older
     * versions need no prompt and schedule immediately.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
        } else {
            dailyLimiter.scheduleNotification();
        }
    }
    /**
     * Renders one of three guide pages. Previous is hidden on page 0 and next on page 2, so the
     * user cannot step outside 0..2 from the UI. Any other value leaves the views unchanged.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                firstIcon.setImageResource(R.drawable.step_one);
                secondIcon.setImageResource(R.drawable.step_dot_on);
                thirdIcon.setImageResource(R.drawable.step_dot_off);
                fourthIcon.setImageResource(R.drawable.step_dot_off);
                messageText.setText(R.string.step_guide_one);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                firstIcon.setImageResource(R.drawable.step_two);
                secondIcon.setImageResource(R.drawable.step_dot_off);
                thirdIcon.setImageResource(R.drawable.step_dot_on);
                fourthIcon.setImageResource(R.drawable.step_dot_off);
                messageText.setText(R.string.step_guide_two);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                firstIcon.setImageResource(R.drawable.step_three);
                secondIcon.setImageResource(R.drawable.step_dot_off);
                thirdIcon.setImageResource(R.drawable.step_dot_off);
                fourthIcon.setImageResource(R.drawable.step_dot_on);
                messageText.setText(R.string.step_guide_three);
                previousButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;
        }

    }
    /**
     * Non-cancelable explanation shown before asking again for POST_NOTIFICATIONS. OK dismisses it
     * first and then requests, so the system prompt appears without this dialog behind it.
     */
    private void showPermissionRationaleDialog() {
        final Dialog pDialog = new Dialog(this, R.style.DialogTheme);
        pDialog.setContentView(R.layout.dialog_info);
        pDialog.setCancelable(false);
        if (pDialog.getWindow() != null)
            pDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView titleView = (TextView) pDialog.findViewById(R.id.dialog_title);
        titleView.setText(getResources().getString(R.string.notification_permission_title));
        TextView textView = (TextView) pDialog.findViewById(R.id.txtPermission);
        textView.setText(getResources().getString(R.string.notification_permission_text));
        Button btnOk = (Button) pDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                pDialog.dismiss();
                requestNotificationPermission();
            }
        });
        if (pDialog.getWindow() != null) {
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        pDialog.show();
    }


    public void hidePermissionLayout() {
        this.permissionLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up every view used elsewhere and wires four controls to presenter callbacks: action
     * one to onStart, action two to onStop, the footer to onRestart and the back button to
     * onPause. Must run after setContentView, which onCreate ensures.
     */
    public void bindViews() {
        mainView = findViewById(R.id.main_view);
        stepLayout = findViewById(R.id.steps_layout);
        topLayout = findViewById(R.id.top_text_layout);
        firstIcon = findViewById(R.id.first_icon);
        previousButton = findViewById(R.id.prev_button);
        nextButton = findViewById(R.id.next_button);
        optionsLayout = findViewById(R.id.options_layout);
        secondIcon = findViewById(R.id.second_icon);
        thirdIcon = findViewById(R.id.third_icon);
        fourthIcon = findViewById(R.id.fourth_icon);
        buttonLayout = findViewById(R.id.button_layout);
        controlsLayout = findViewById(R.id.controls_layout);
        footerLayout = findViewById(R.id.footer_layout);
        messageText = findViewById(R.id.message_text_view);
        permissionLayout = findViewById(R.id.grant_permission_layout);
        actionTextOne = findViewById(R.id.action_text_one);
        actionTextTwo = findViewById(R.id.action_text_two);
        backButton = findViewById(R.id.back_button);

        actionTextOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onStart();
                }
            }
        });
        actionTextTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onStop();
                }
            }
        });
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onRestart();
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onPause();
                }
            }
        });

    }

    /**
     * Asks the user to choose before the presenter launches the given intent. "Yes" passes true
     * and "No" passes false as the third argument of presenter.startIntent. "Close" only
     * dismisses. A null intent also just dismisses.
     */
    @Override
    public void startMediaIntent(final Intent intent, final int requestCode) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_trim_choice);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        Button noButton = (Button) dialog.findViewById(R.id.btnNo);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnClose);
        // Only the yes and no buttons get the app typeface from ScreenUtils; the close button
        // keeps its layout font.
        yesButton.setTypeface(typeface);
        noButton.setTypeface(typeface);

        yesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (intent != null) {
                    SelectImageActivity.this.presenter.startIntent(intent, requestCode, true);
                }
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (intent != null) {
                    SelectImageActivity.this.presenter.startIntent(intent, requestCode, false);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    public void showPermissionLayout() {
        this.permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Records the app version name, which stays empty if the package lookup fails, and the current
     * HH:mm:ss time in a "limit_reached_popup_image" event, then shows the daily-limit popup.
     */
    @Override
    public void refreshMedia() {
        String versionName = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            Log.d("app_version_log", "Version Name: " + versionName + ", Version Code: " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String time = timeFormat.format(currentDate);

        Log.d("current_timestamp", "Time Stamp -> " + time);
        Bundle bundle = new Bundle();
        bundle.putString("app_version", versionName);
        bundle.putString("timestamp", time);
        analytics.logEvent("limit_reached_popup_image", bundle);

        showLimitExceededDialog();

    }

    /**
     * Shows at most one info dialog at a time. A second call while one is open leaves the existing
     * dialog and its text as they are and only re-attaches the dismiss listener.
     */
    @Override
    public void showMedia(String title, String subTitle) {
        if (this.dialog == null) {
            this.dialog = new Dialog(this, R.style.DialogTheme);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setCancelable(false);
            this.dialog.setContentView(R.layout.dialog_info);
            this.dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

            TextView titleView = (TextView) this.dialog.findViewById(R.id.dialog_title);
            titleView.setText(title);
            TextView textView = (TextView) this.dialog.findViewById(R.id.txtPermission);
            textView.setText(subTitle);
            Button btnOk = (Button) this.dialog.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    SelectImageActivity.this.dialog.dismiss();
                }
            });

            this.dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
            if (this.dialog.getWindow() != null) {
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
            this.dialog.show();
        }
        this.dialog.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                SelectImageActivity.this.dialog = null;
            }
        });
    }

    /**
     * Calls the superclass back handling directly, because this class's onBackPressed only
     * forwards to the presenter; this is the path that actually leaves the screen, with a
     * slide-out animation.
     */
    @Override
    public void clearMedia() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.push_out_right2);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.fontScale = 1.0f; // Ignore the user's font size setting
        applyOverrideConfiguration(configuration);
    }

    /**
     * Returns true only when it closed the step guide and brought the main view back, so the
     * caller can tell a consumed back action from one that should go further.
     */
    @Override
    public boolean isMediaReady() {
        if (this.stepLayout.getVisibility() == View.VISIBLE) {
            this.stepLayout.setVisibility(View.GONE);
            this.mainView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void pickMedia() {
        stepLayout.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        showStep(currentStep);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep > 0) {
                    currentStep--;
                    showStep(currentStep);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep < 2) {
                    currentStep++;
                    showStep(currentStep);
                }
            }
        });
        footerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Debounce example: with lastClickTime at 10000 ms, a call at 11500 ms (1500 ms later) is
     * dropped, while one at 12100 ms opens PremiumActivity with request code 1017 and moves the
     * stamp to 12100.
     */
    @Override
    public void releaseMedia() {
        // Ignore repeated clicks within two seconds
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 2000) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        startActivityForResult(intent, 1017);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.presenter != null) {
            this.presenter.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1017 && this.application != null && this.application.isPremiumAvailable()) {
            this.application.ads.updatePremiumStatus(this.application.isPremiumAvailable());
            if (this.adController != null) {
                this.adController.remove();
                this.adController = null;
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1022) {
            if (this.application != null && this.application.isPremiumAvailable()) {
                Bundle bundle = new Bundle();
                analytics.logEvent("premium_purchased_image", bundle);
                this.application.ads.updatePremiumStatus(this.application.isPremiumAvailable());
                if (this.adController != null) {
                    this.adController.remove();
                    this.adController = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.presenter != null) {
            this.presenter.onPause();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setWindowBarColors(this, R.color.main_dark_color);
        setContentView(R.layout.activity_pick_images);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.rootView);
        bindViews();

        AnalyticsLogger.INSTANCE.logScreenView(this, "SELECT_IMAGE_ACTIVITY");
        analytics = FirebaseAnalytics.getInstance(this);

        if (getApplication() instanceof AddWatermarkApplication) {
            this.application = (AddWatermarkApplication) getApplication();
        }
        if (this.application != null) {
            try {
                this.adController = this.application.ads.loadBanner((ViewGroup) findViewById(R.id.adView), 1, true);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }
        }

        this.typeface = ScreenUtils.getTypeface(this);
        // Read from the intent directly, so this stays -1 when the extra is absent.
        this.templateId = getIntent().getIntExtra("templateId", -1);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.maxCount = extras.getInt("max");
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        if (this.application != null) {
            // Non-premium users get a DailyLimitUtil, and its remaining count is handed to the
            // presenter. Premium users get a presenter built without that count.
            if (!this.application.isPremiumAvailable()) {
                this.dailyLimiter = new DailyLimitUtil(this);
                int imageRemaining = this.dailyLimiter.getRemainingCount();
                this.presenter = MediaPickerPresenter.newBuilder(this).setTemplateId(this.templateId).setMaxCount(this.maxCount).setRemainingCount(imageRemaining).build();
            } else {
                this.presenter = MediaPickerPresenter.newBuilder(this).setTemplateId(this.templateId).setMaxCount(this.maxCount).build();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adController != null) {
            this.adController.destroy();
        }
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.adController != null) {
            this.adController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionHelper.hasPermission(this, PermissionHelper.MediaType.IMAGE)) {
            Log.i("Sam_Permission", "Permission Granted !! ");
            hidePermissionLayout();
        } else {
            Log.i("Sam_Permission", "Permission Not Granted !! ");
            showPermissionLayout();
        }
        if (this.application != null && this.application.isPremiumAvailable()) {
            if (this.adController != null) {
                this.adController.remove();
                this.adController = null;
            }
        } else if (this.adController != null) {
            this.adController.resume();
        }
        if (this.presenter != null) {
            this.presenter.onResume();
        }
    }

    @Override
    public void setDisplayMediaPickerView(View view) {
        ((FrameLayout) findViewById(R.id.displayPickerView)).addView(view);
    }

    @Override
    public void loadMedia() {
        final Dialog pDialog = new Dialog(this, R.style.DialogTheme);
        pDialog.setContentView(R.layout.dialog_info);
        pDialog.setCancelable(false);
        pDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView textView = (TextView) pDialog.findViewById(R.id.txtPermission);
        textView.setText(getResources().getString(R.string.media_not_loaded) + "(" + getResources().getString(R.string.try_again) + ")");
        Button btnOk = (Button) pDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                pDialog.dismiss();
            }
        });
        if (pDialog.getWindow() != null) {
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        pDialog.show();
    }

    /** The images that the older gallery grid (gallery/GalleryFragment) picks while it is hosted here. */
    private final ArrayList<Uri> galleryPicks = new ArrayList<>();

    /**
     * Uses List.contains, so matching relies on Uri.equals and takes time linear in the number of
     * picks.
     */
    public boolean containsImage(Uri uri) {
        return galleryPicks.contains(uri);
    }

    /**
     * Appends without checking, so the same Uri can be added twice unless the caller checks
     * containsImage first.
     */
    public void addImage(Uri uri) {
        galleryPicks.add(uri);
    }
}
