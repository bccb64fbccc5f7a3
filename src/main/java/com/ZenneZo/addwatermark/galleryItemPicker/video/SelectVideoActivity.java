/*
 * Drives a video picking screen whose logic sits in a SelectVideoPresenter built by
 * VideoPickerController with the intent's template id. The activity acts as its view: it shows or
 * hides a permission prompt on each resume, runs a three-step tutorial overlay, and embeds the
 * picker view it is handed into the container frame. It also shows presenter messages in a modal
 * dialog. Back presses go to the presenter, and closeWithAnimation is the view callback that
 * actually leaves the screen. A banner ad is loaded when the application is an
 * AddWatermarkApplication and is removed once premium is available, including after returning from
 * PremiumActivity under request code 1017.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.video;

import ads.AdBanner;

import selectvideo.SelectVideoPresenter;
import selectvideo.SelectVideoView;

import app.image.PermissionHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

public class SelectVideoActivity extends AppCompatActivity implements SelectVideoView, View.OnClickListener {
private SelectVideoPresenter presenter;
private View emptyView;
private LinearLayout stepLayout;
private RelativeLayout containerLayout;
private ImageView mainImage;
private ImageButton prevButton;
private ImageButton nextButton;
private LinearLayout headerLayout;
private ImageView firstIcon;
private ImageView secondIcon;
private ImageView thirdIcon;
private RelativeLayout overlayLayout;
private LinearLayout footerLayout;
private LinearLayout contentLayout;
private TextView stepLabel;
private RelativeLayout permissionLayout;
private TextView firstOptionText;
private TextView secondOptionText;
private ImageButton pickButton;
/**
 * Stays -1 when the launching intent has no "templateId" extra.
 */
private int templateId = -1;
/**
 * Tutorial step index. The prev and next handlers keep it within 0..2. It is kept across
 * showRationale() calls, so the tutorial reopens on the last step viewed.
 */
private int step = 0;
  //for Ads
  private AddWatermarkApplication application = null;
  /**
   * Null when the application is not an AddWatermarkApplication, when loading throws, or after
   * premium removal; every use checks for null first.
   */
  private AdBanner adBanner = null;
  private Typeface typeface;


/**
 * Each case shows that step's picture and label, lights exactly one of the three indicator icons,
 * hides prev on step 0 and hides next on step 2; any other value leaves the views untouched. For
 * example, step 1 shows tutorial_2, lights the second icon and shows both arrows.
 */
private void showStep(int step) {
    switch (step) {
        case 0: {
            mainImage.setImageResource(R.drawable.tutorial_1);
            firstIcon.setImageResource(R.drawable.ic_tutorial_on);
            secondIcon.setImageResource(R.drawable.ic_tutorial_off);
            thirdIcon.setImageResource(R.drawable.ic_tutorial_off);
            stepLabel.setText(R.string.ae_cd_step1);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        break;
        case 1: {
            mainImage.setImageResource(R.drawable.tutorial_2);
            firstIcon.setImageResource(R.drawable.ic_tutorial_off);
            secondIcon.setImageResource(R.drawable.ic_tutorial_on);
            thirdIcon.setImageResource(R.drawable.ic_tutorial_off);
            stepLabel.setText(R.string.ae_cd_step2);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        break;
        case 2: {
            mainImage.setImageResource(R.drawable.tutorial_3);
            firstIcon.setImageResource(R.drawable.ic_tutorial_off);
            secondIcon.setImageResource(R.drawable.ic_tutorial_off);
            thirdIcon.setImageResource(R.drawable.ic_tutorial_on);
            stepLabel.setText(R.string.ae_label_step3);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        break;
    }
}

/**
 * Calls the superclass back handling directly, because this class's onBackPressed only forwards to
 * the presenter and would not close the activity. The enter animation of 0 leaves the revealed
 * screen still while this one slides out to the right.
 */
@Override
public void closeWithAnimation() {
    super.onBackPressed();
    overridePendingTransition(0,R.anim.ac_slide_exit_to_right);
}

@Override
protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
    configuration.fontScale = 1.0f;
    applyOverrideConfiguration(configuration);
}

/**
 * Request code 1017 is matched in onActivityResult to refresh the ad status once the premium
 * screen returns.
 */
@Override
public void showPremiumPrompt() {
    Intent intent = new Intent(SelectVideoActivity.this, PremiumActivity.class);
    intent.putExtra("showRewardVideoDialog", false);
    this.startActivityForResult(intent, 1017);
}

public void showPermissionPrompt() {
    permissionLayout.setVisibility(View.VISIBLE);
}

public void hidePermissionPrompt() {
    permissionLayout.setVisibility(View.GONE);
}

/**
 * Hides the empty view, shows the tutorial at the stored step and makes the picker layout visible.
 * Each call installs fresh prev and next listeners, which replace any earlier ones rather than
 * stacking.
 */
@Override
public void showRationale() {
    stepLayout.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    this.showStep(step);
    prevButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (step > 0) {
                step--;
                showStep(step);
            }
        }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (step < 2) {
                step++;
                showStep(step);
            }
        }
    });
    contentLayout.setVisibility(View.VISIBLE);
}

@Override
public void onClick(View view) {

}

/**
 * Returns true only when the tutorial overlay was visible and has now been hidden with the empty
 * view restored; false means nothing was closed.
 */
@Override
public boolean dismissDialog() {
    if (stepLayout.getVisibility() == View.VISIBLE) {
        stepLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        return true;
    }
    return false;
}

/**
 * The supplied view is appended to the container frame on each call; nothing already in the frame
 * is removed first.
 */
@Override
public void setDisplayMediaPickerView(View view) {
    final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
    frameLayout.addView(view);
}

/**
 * The presenter sees every result first. Then, only for the premium screen's code 1017 and only if
 * premium is now available, the ads layer is told the new status and the banner is removed and
 * nulled, so later pause, resume and destroy calls skip it.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(presenter!=null) {
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    if(requestCode==1017 && application!=null &&application.isPremiumAvailable()){
        application.ads.updatePremiumStatus(application.isPremiumAvailable());
        if(adBanner!=null){
            adBanner.remove();
            adBanner =null;
        }
    }
}

/**
 * A banner load that throws is logged, and the screen carries on with adBanner still null. The
 * presenter is built last, after templateId and the typeface are set, so anything reaching the
 * presenter field earlier finds it null.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowUtils.setWindowBarColors(this, R.color.main_dark_color);
    setContentView(R.layout.activity_select_video);
    WindowUtils.applyEdgeToEdgePadding(this, R.id.rootViewImageRestrict);
    initViews();
    AnalyticsLogger.INSTANCE.logScreenView(this, "SELECT_VIDEO_ACTIVITY");

      if(getApplication()instanceof AddWatermarkApplication) {
          application = ((AddWatermarkApplication) getApplication());
      }
      if (application!=null) {
          try {
              ViewGroup adContainerView = (ViewGroup)findViewById(R.id.adView);
              adBanner = application.ads.loadBanner(adContainerView, 1, true);
          } catch (Exception e) {
              e.printStackTrace();
              ErrorLogger.logException(e,"Exception");
          }
      }
      templateId = getIntent().getIntExtra("templateId", -1);
      typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");
      presenter = VideoPickerController.create(this).setTemplateId(templateId).build();
}

/**
 * Destroys the banner only if one is still held, then lets the presenter release its own work.
 */
@Override
protected void onDestroy() {
    super.onDestroy();
    if(adBanner!=null){
        adBanner.destroy();
    }
    if (presenter != null) {
        presenter.onDestroy();
    }
}

/**
 * Does not call super, so the back key never closes the activity by itself; without a presenter it
 * does nothing at all.
 */
@Override
public void onBackPressed() {
    if (presenter != null) {
        presenter.handleBackPressed();
    }
}

@Override
protected void onPause() {
    super.onPause();
    if(adBanner!=null){
        adBanner.pause();
    }
}

/**
 * Permission is rechecked on every resume, so a grant made elsewhere, such as in the settings
 * screen reached through openAppSettings, hides the prompt on return. The banner is dropped once
 * premium is available and is otherwise resumed. Finally the presenter checks its encode service
 * and refreshes.
 */
@Override
protected void onResume() {
    super.onResume();
    if (PermissionHelper.hasPermission(this, PermissionHelper.MediaType.VIDEO)) {
        Log.i("Sam_Permission", "Permission Granted !! ");
        this.hidePermissionPrompt();
    } else {
        Log.i("Sam_Permission", "Permission Not Granted !! ");
        showPermissionPrompt();
    }
    if(application!=null && application.isPremiumAvailable()){
        if(adBanner!=null){
            adBanner.remove();
            adBanner =null;
        }
    }
    else{
        if(adBanner!=null){
            adBanner.resume();
        }
    }
    if (presenter != null) {
        presenter.checkEncodeService();
        presenter.refresh();
    }
}

/**
 * Single-button alert: the no button is hidden and the dialog is non-cancelable, so the yes button
 * is the only way out. When finishOnDismiss is true, that button also finishes the activity after
 * dismissing the dialog.
 */
@Override
public void showMessage(final String message, final boolean finishOnDismiss) {
    final Dialog dialog = new Dialog(this, R.style.DialogTheme);
    dialog.setContentView(R.layout.dialog_update_permission);
    dialog.setCancelable(false);
    TextView mTVTitle = (TextView) dialog.findViewById(R.id.tv_dialog_alert_title);
    mTVTitle.setTypeface(typeface);
    TextView mTVDesc = (TextView) dialog.findViewById(R.id.tv_dialog_alert_desc);
    mTVDesc.setText(message);
    mTVDesc.setTypeface(typeface);
    Button buttonOpen = (Button) dialog.findViewById(R.id.btn_dialog_alert_yes);
    Button mBTNo = (Button) dialog.findViewById(R.id.btn_dialog_alert_no);
    mBTNo.setVisibility(View.GONE);
    buttonOpen.setTypeface(typeface);
    buttonOpen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if(finishOnDismiss==true){
                SelectVideoActivity.this.finish();
            }
        }
    });
    dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(SelectVideoActivity.this));
    if (dialog.getWindow() != null) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }
    dialog.show();
}

/**
 * Looks up every view field and wires four controls to the presenter: the showTutorial text asks
 * for the rationale, enableTutorial requests permissions, tapping the videoPicker layout reports
 * the permission as granted, and the check button opens app settings. Each listener checks for a
 * null presenter because onCreate assigns it only after this method returns.
 */
public void initViews() {
    emptyView = findViewById(R.id.videoPickerEmptyView);
    stepLayout = (LinearLayout) findViewById(R.id.stepLayout);
    containerLayout = (RelativeLayout) findViewById(R.id.slide);
    mainImage = (ImageView) findViewById(R.id.image);
    prevButton = (ImageButton) findViewById(R.id.prev);
    nextButton = (ImageButton) findViewById(R.id.next);
    headerLayout = (LinearLayout) findViewById(R.id.header);
    firstIcon = (ImageView) findViewById(R.id.first);
    secondIcon = (ImageView) findViewById(R.id.second);
    thirdIcon = (ImageView) findViewById(R.id.third);
    overlayLayout = (RelativeLayout) findViewById(R.id.overlay);
    footerLayout = (LinearLayout) findViewById(R.id.footer);
    contentLayout = (LinearLayout) findViewById(R.id.videoPicker);
    stepLabel = (TextView) findViewById(R.id.label);
    permissionLayout = (RelativeLayout) findViewById(R.id.no_permission_layout);
    firstOptionText = (TextView) findViewById(R.id.showTutorial);
    secondOptionText = (TextView) findViewById(R.id.enableTutorial);
    pickButton = (ImageButton) findViewById(R.id.check);
    firstOptionText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.showPermissionRationale();
            }
        }
    });
    secondOptionText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.requestPermissions();
            }
        }
    });
    contentLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onPermissionGranted();
            }
        }
    });
    pickButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.openAppSettings();
            }
        }
    });
}

}
