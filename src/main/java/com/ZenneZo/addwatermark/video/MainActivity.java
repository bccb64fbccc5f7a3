/*
 * Builds the home screen and tags each of the three buttons with a MainAction, so one onClick can
 * dispatch on the tag. Ads are initialised only when premium is not available. showProgress is
 * called from both onCreate and onNewIntent. The first time an intent carries progress=true, it
 * shows the progress layout and registers one receiver for two broadcast actions, and onDestroy
 * unregisters that receiver. The survey ComposeView is shown while the store reports the survey
 * unsubmitted, and it hides itself through its callback.
 */
package com.ZenneZo.addwatermark.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.ZenneZo.addwatermark.main.MainAction;
import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.main.SurveyComposablesKt;

import kotlin.Unit;

/**
 * The launcher: the home screen with the app's choices (MainAction). Opened with the extra
 * "progress" (a service's notification or "continue in background"), it also shows the running
 * job's progress from the services' broadcasts. The first start marks a fresh install and shows
 * the onboarding survey until it is answered or skipped.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Stops a second progress intent arriving through onNewIntent from registering the receiver
     * again. It also tells onDestroy whether there is anything to unregister.
     */
    private boolean receiverRegistered = false;

    /**
     * Each broadcast replaces max and progress, which default to 100 and 0 when missing; for
     * example max=500 and progress=250 fills the bar halfway. The text changes only when "time" is
     * present, so a broadcast without it leaves the last time on screen.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setMax(intent.getIntExtra("max", 100));
            progressBar.setProgress(intent.getIntExtra("progress", 0));
            String time = intent.getStringExtra("time");
            if (time != null) {
                progressText.setText(time);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        // onClick switches on these tags, so every view given this listener must carry a
        // MainAction tag.
        findViewById(R.id.btn_create).setTag(MainAction.CREATE);
        findViewById(R.id.btn_image).setTag(MainAction.IMAGE);
        findViewById(R.id.btn_video).setTag(MainAction.VIDEO);
        findViewById(R.id.btn_create).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);

        AddWatermarkApplication app = (AddWatermarkApplication) getApplication();
        if (!app.isPremiumAvailable()) {
            app.ads.initialize(this);
        }
        showProgress(getIntent());

        AppPreferencesStore store = new AppPreferencesStore(this);
        // This is checked on every creation. Until the survey is submitted, each new creation of
        // this screen calls markFreshInstall again and shows the survey again.
        if (!store.isOnboardingSurveySubmitted()) {
            store.markFreshInstall();
            ComposeView survey = findViewById(R.id.survey_view);
            survey.setVisibility(View.VISIBLE);
            // The callback is a Kotlin function returning Unit, hence the Unit.INSTANCE return; it
            // only hides the survey view.
            SurveyComposablesKt.setSurveyContent(survey, store, MainAction.ONBOARD, () -> {
                survey.setVisibility(View.GONE);
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent rather than the one that first
        // launched the screen.
        setIntent(intent);
        showProgress(intent);
    }

    private void showProgress(Intent intent) {
        // Returns early when the intent lacks progress=true or when the receiver is already
        // registered. The layout is therefore shown and the receiver registered together, at most
        // once per instance.
        if (!intent.getBooleanExtra("progress", false) || receiverRegistered) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        IntentFilter filter = new IntentFilter("myBroadcastAddWatermark");
        filter.addAction("watermarkImageProgress");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; ContextCompat passes
        // the flag on the Android versions that require one.
        ContextCompat.registerReceiver(this, progressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    @Override
    public void onClick(View view) {
        switch ((MainAction) view.getTag()) {
            case CREATE:
                // A new blank watermark, as TemplatesActivity opens one; Done saves it and offers
                // what to use it on.
                startActivity(new Intent(this, PosterActivity.class).putExtra("fromMainActivity", true)
                        .putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                        .putExtra("loadUserFrame", true).putExtra("_Type", "watermark"));
                break;
            case IMAGE:
                // Without templateId the picked photos go on to the template list.
                startActivity(new Intent(this, SelectImageActivity.class).putExtra("max", 200));
                break;
            case VIDEO:
                startActivity(new Intent(this, SelectVideoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only what showProgress registered, since unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(progressReceiver);
        }
        super.onDestroy();
    }
}
