/*
 * Shows a saved video in a looping player with a mute toggle, and offers share targets, a feedback
 * prompt and the in-app store review. onCreate sets up ads and preferences, then initViews reads
 * the intent and wires the views, and after that a save counter decides whether to ask for a
 * review. The muted and restorePlayback flags carry state between the mute buttons, onPause and
 * onResume; those two methods release the player and reload it each time the screen leaves and
 * returns. lastClickTime is one shared timestamp for all click debouncing, and request code 2299
 * ties both feedback paths to onActivityResult.
 */
package com.ZenneZo.addwatermark.video;

import listeners.ClickListener;

import ads.AdBanner;
import ads.AdConfig;

import app.image.ImageUtils2;
import app.image.MediaHelper;

import app.ui.VideoPlayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, ClickListener {
    Typeface typeface;
    SharedPreferences prefs;
    String sourceActivity;
    LinearLayout feedbackPrompt,optionsLayout;
    /**
     * The three tabs keep a fixed order: first, second, third. All three arrays are filled only in
     * initViews, so onClick, showTabLayout and highlightTabLabel depend on it having run.
     */
    View tabIndicators[] = new View[3];
    RelativeLayout tabLayouts[] = new RelativeLayout[3];
    TextView tabLabels[] = new TextView[3];
    private PlayerView playerView;
    private Button muteButton;
    private Uri mediaUri = null;
    /**
     * Shared by debounceClick and the inline 1000 ms checks in onClick. It is seeded in onCreate,
     * so debounced taps in the first second of the screen are ignored.
     */
    private long lastClickTime = 0;
    private boolean muted = false;
    /**
     * Tells onResume whether to start playback. It is true on the first resume; after that it
     * holds whatever onPause saw the player doing.
     */
    private boolean restorePlayback = false;
    private boolean fromSavedPage = false;
    private AddWatermarkApplication app =null;
    private AdBanner adController = null;
    private VideoPlayer player = null;
    SharedPreferences.Editor prefsEditor;
    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    /**
     * muteListener and unmuteListener swap each other onto the same button, keeping muted, the
     * icon and the volume in step. onResume reads muted again when it reloads the player.
     */
    View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player!=null) {
                player.setVolume(0f);
            }
            muteButton.setBackgroundResource(R.drawable.ic_sound_off);
            muteButton.setOnClickListener(unmuteListener);
            muted = true;
        }
    };

    View.OnClickListener unmuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player!=null) {
                player.setVolume(1f);
            }
            muteButton.setBackgroundResource(R.drawable.ic_sound_on);
            muteButton.setOnClickListener(muteListener);
            muted = false;
        }
    };

    @Override
    public void openShareScreen(){
        // hasPurchased falls back to false when the application is not an AddWatermarkApplication.
        boolean hasPurchased = (app!=null)?app.isPremiumAvailable():false;
        String subjectText = getResources().getString(R.string.app_name);
        String bodyText = getResources().getString(R.string.watermarked_video)
                + " " + subjectText + ". " + getResources().getString(R.string.version_key) + "\n\n";
        ImageUtils2.shareMedia2(this,mediaUri,subjectText,bodyText,hasPurchased,MediaHelper.MediaType.VIDEO,new ErrorLogger());

    }

    /**
     * Opens a mail app with the recipient, an encoded subject and an encoded body in a mailto URI.
     * It is launched with request code 2299, so returning hides the feedback prompt in
     * onActivityResult. If no mail app exists, a toast is shown instead and the prompt stays for
     * now.
     */
    private void sendFeedbackEmail(){

        String emailAddress = getResources().getString(R.string.emailAddress);
        String emailCC = "";
        String emailSubject = getResources().getString(R.string.app_name) + " V6.3 59";
        String emailBody = getResources().getString(R.string.feedback_body_text);
        // Uri.encode keeps spaces and punctuation in the subject and body from breaking the query
        // string; the cc value is empty.
        String uriText =
                "mailto:" + emailAddress +
                        "?cc=" + emailCC +
                        "&subject=" + Uri.encode(emailSubject) +
                        "&body=" + Uri.encode(emailBody);
        Uri mailUri = Uri.parse(uriText);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(mailUri);
        try {
            startActivityForResult(emailIntent,2299);
        }catch(ActivityNotFoundException e){
            ErrorLogger.log(e,"Exception");
            Toast.makeText(this,getResources().getString(R.string.mail_not_found_message),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs only after requestReviewFlow has produced a ReviewInfo. reviewManager is set in the
     * same onCreate branch that makes that request.
     */
    private void launchReviewFlow(){
        if (reviewInfo!=null) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> onReviewFlowComplete(task));
        }
    }

    private static void onReviewFlowComplete(Task task) {

    }

    /**
     * Returns true and stamps the time only when at least 1000 ms have passed since lastClickTime.
     * For example, with the last click at 5000 ms, a tap at 5600 ms gives 600 < 1000, so it
     * returns false and the stamp stays unchanged.
     */
    private boolean debounceClick(){
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return false;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Called when the review request finishes. A failed task is dropped and no review is shown.
     */
    private void onReviewRequestComplete(Task task){
        if (task.isSuccessful()) {
            reviewInfo = (ReviewInfo) task.getResult();
            launchReviewFlow();
        }
    }

    /**
     * Shows only the tab whose view id matches and hides the other two. An id that matches none of
     * them hides all three.
     */
    public void showTabLayout(int id){

        for (int i=0;i<tabLayouts.length;i++) {
            if (tabLayouts[i].getId()==id){
                tabLayouts[i].setVisibility(View.VISIBLE);
            }else {
                tabLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colors the matching label orange and the rest gray, keeping the labels in step with
     * showTabLayout.
     */
    public void highlightTabLabel(int id){
        for (int i=0;i<tabLabels.length;i++) {
            if (tabLabels[i].getId()==id){
                tabLabels[i].setTextColor(ContextCompat.getColor(this,R.color.color_orange));
            }else {
                tabLabels[i].setTextColor(ContextCompat.getColor(this,R.color.color_gray));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Copies the device configuration with fontScale forced to 1, so the system text-size
        // setting does not scale this screen. The override has to be applied here, before any
        // resources are used.
        Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2299 is shared by the feedback email and the store link. Returning from
        // either one hides the rating panel and shows the banner area in its place.
        if(requestCode==2299){
            feedbackPrompt.setVisibility(View.GONE);
            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this,R.color.toolbarbackgroundcolor);
        setContentView(R.layout.activity_video_share);
        WindowUtils.applyEdgeToEdgePadding(this,R.id.toolBar);
        AnalyticsLogger.INSTANCE.logScreenView(this,"SHARE_ACTIVITY");

        if (getApplication() instanceof AddWatermarkApplication){
            app = (AddWatermarkApplication)getApplication();
        }

        if (app!=null) {
            try {
                this.adController = app.ads.showBanner((ViewGroup) findViewById(R.id.share_layout), 1, true);
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");
            }
        }

        // prefs must be ready before initViews, which reads the feedBack flag.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AdConfig.AdConfigBuilder adConfigBuilder = new AdConfig.AdConfigBuilder();
        adConfigBuilder.headerTextColor = getResources().getColor(R.color.ad_header_color);
        adConfigBuilder.bodyTextColor = getResources().getColor(R.color.ad_body_color);
        adConfigBuilder.backgroundColor = getResources().getColor(R.color.toolbarbackgroundcolor);
        adConfigBuilder.buttonColor = getResources().getColor(R.color.ad_button_color);
        adConfigBuilder.boldFontFile = "Roboto-Bold_0.ttf";
        adConfigBuilder.regularFontFile = "Roboto-Regular_0.ttf";

        if (app!=null) {
            app.ads.setupBanner(this, (ViewGroup) findViewById(R.id.banner_layout), adConfigBuilder);
        }

        lastClickTime = SystemClock.elapsedRealtime();

        initViews();

        // fromSavedPage is known only after initViews has read the intent. Each entry that does
        // not come from the saved list bumps savingCount and commits it at once, and from a count
        // of 2 on a review flow is requested. For example, the first save gives 1 and nothing
        // happens; the second gives 2 and triggers the request.
        if (!fromSavedPage) {
            int savingCount = prefs.getInt("savingCount", 0);
            prefsEditor.putInt("savingCount", ++savingCount);
            prefsEditor.commit();
            if (prefs.getInt("savingCount", 0) >= 2) {
                reviewManager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                request.addOnCompleteListener(task -> onReviewRequestComplete(task));
            }
        }

    }

    public void initViews(){
        typeface = ScreenUtils.getTypeface(this);
        playerView = findViewById(R.id.video_view);
        muteButton = findViewById(R.id.mute);
        // The intent data is the video URI. The extras give the calling screen, the starting mute
        // state and whether the entry came from the saved list.
        mediaUri = getIntent().getData();
        sourceActivity = getIntent().getStringExtra("WhichActivity");
        muted = getIntent().getBooleanExtra("isMediaPlayerMuted",false);
        fromSavedPage = getIntent().getBooleanExtra("fromSavedPage",false);
        // Set so the first onResume starts playing.
        restorePlayback = true;

        // Creates a player only if none exists; onResume makes the same check.
        if (player == null) {
            player = new VideoPlayer(this);
        }

        if (muted) {
            muteButton.setBackgroundResource(R.drawable.ic_sound_off);
            muteButton.setOnClickListener(unmuteListener);
        } else {
            muteButton.setBackgroundResource(R.drawable.ic_sound_on);
            muteButton.setOnClickListener(muteListener);
        }

        findViewById(R.id.toolBarBack).setOnClickListener(this);

        findViewById(R.id.home_button).setOnClickListener(this);

        findViewById(R.id.sender_button).setOnClickListener(this);

        findViewById(R.id.developerLink).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.whatsapp_share_button)).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.facebook_share_button)).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.others_share_button)).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.whatsapp_button)).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.facebook_button)).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.other_button)).setOnClickListener(this);

        tabIndicators[0] = findViewById(R.id.tab_indicator_1);
        tabIndicators[1] = findViewById(R.id.tab_indicator_2);
        tabIndicators[2] = findViewById(R.id.tab_indicator_3);

        tabLabels[0] = findViewById(R.id.text_label1);
        tabLabels[1] = findViewById(R.id.text_label2);
        tabLabels[2] = findViewById(R.id.text_label3);

        tabLayouts[0] = findViewById(R.id.first_tab_layout);
        tabLayouts[1] = findViewById(R.id.second_tab_layout);
        tabLayouts[2] = findViewById(R.id.third_tab_layout);

        tabLayouts[0].setOnClickListener(this);
        tabLayouts[1].setOnClickListener(this);
        tabLayouts[2].setOnClickListener(this);

        feedbackPrompt = findViewById(R.id.feedback_prompt_panel);

        optionsLayout = findViewById(R.id.options_layout);

        // The rating panel shows until any rating choice sets the feedBack flag. While the panel
        // shows, the banner area is hidden.
        if (prefs.getBoolean("feedBack",false)){
            feedbackPrompt.setVisibility(View.GONE);
            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
        }else {
            feedbackPrompt.setVisibility(View.VISIBLE);
            findViewById(R.id.banner_layout).setVisibility(View.GONE);
        }

        ((RelativeLayout)findViewById(R.id.averageRating)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.badRating)).setOnClickListener(this);
        ((RelativeLayout)findViewById(R.id.goodRating)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide_down exit animation as the toolbar back and home buttons.
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void onClick(View view) {
        // Each share button, in either layout, hides the options list and selects one tab:
        // Facebook selects the first, WhatsApp the second and others the third.
        switch (view.getId()){
            case R.id.home_button:
                // Home is debounced and clears the task stack before opening MainActivity, so back
                // does not return to this screen.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                this.overridePendingTransition(0, R.anim.slide_down);
                break;
            case R.id.toolBarBack:
                finish();
                this.overridePendingTransition(0, R.anim.slide_down);
                break;
            case R.id.facebook_share_button:
            case R.id.facebook_button:
                optionsLayout.setVisibility(View.GONE);

                tabIndicators[0].setBackgroundResource(R.drawable.tab_background_first_selected);
                tabIndicators[1].setBackgroundResource(R.drawable.tab_background_second);
                tabIndicators[2].setBackgroundResource(R.drawable.tab_background_third);

                highlightTabLabel(R.id.text_label1);
                showTabLayout(R.id.first_tab_layout);

                break;
            case R.id.others_share_button:
            case R.id.other_button:
                optionsLayout.setVisibility(View.GONE);

                tabIndicators[0].setBackgroundResource(R.drawable.tab_background_first);
                tabIndicators[1].setBackgroundResource(R.drawable.tab_background_second);
                tabIndicators[2].setBackgroundResource(R.drawable.tab_background_third_selected);

                highlightTabLabel(R.id.text_label3);
                showTabLayout(R.id.third_tab_layout);
                break;
            case R.id.whatsapp_share_button:
            case R.id.whatsapp_button:
            optionsLayout.setVisibility(View.GONE);

            tabIndicators[0].setBackgroundResource(R.drawable.tab_background_first);
            tabIndicators[1].setBackgroundResource(R.drawable.tab_background_second_selected);
            tabIndicators[2].setBackgroundResource(R.drawable.tab_background_third);

            highlightTabLabel(R.id.text_label2);
            showTabLayout(R.id.second_tab_layout);
            break;
            case R.id.developerLink:
                // Opens the publisher's store page, found by publisher name, in whichever app
                // handles the link.
                String accountLink = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.publisher_name);
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(accountLink));
                startActivity(browserIntent);
                break;

            case R.id.sender_button:
                // Debounced. With an application instance, sharing goes through an interstitial
                // ad, and this is passed as the ClickListener whose openShareScreen is the share
                // action; otherwise the share opens directly.
                if (debounceClick()) {
                    if (app != null) {
                        app.ads.showInterstitial(this, 1, this);
                    }else {
                        openShareScreen();
                    }
                }
                break;

            case R.id.goodRating:
                // Any rating choice sets feedBack so the panel stays hidden on later visits. A
                // good rating opens this app's store listing with code 2299, so returning also
                // hides the panel right away.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                startActivityForResult(in,2299);
                break;
            case R.id.averageRating:
                // Average and bad ratings are both debounced and then send the same feedback
                // email.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;
            case R.id.badRating:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adController!=null){
            adController.pause();
        }
        if (player!=null) {
            // Remembers whether the video was playing before the player is released, so onResume
            // can restore the same state.
            restorePlayback = player.isPlaying();
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once premium is available, the banner is removed and the reference cleared, so onPause
        // and onDestroy skip it afterwards.
        if (app!=null && app.isPremiumAvailable()) {
            if (adController!=null) {
                adController.remove();
                adController = null;
            }
        }else{
            if (adController!=null){
                adController.resume();
            }
        }
        if (player == null) {
            player = new VideoPlayer(this);
        }
        // onPause released the player, so each resume loads mediaUri again from position 0 with
        // repeat on. restorePlayback then decides whether playback actually starts.
        player.load(this,playerView,mediaUri);
        player.seekTo(0L);
        player.enableRepeat();
        player.setVolume(muted ? 0f : 1f);
        if (restorePlayback) {
            if (player != null) {
                player.play();
                if (muted) {
                    player.setVolume(0f);
                } else {
                    player.setVolume(1f);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController!=null){
            adController.destroy();
        }
        // Releases the player and drops both references. Any Exception or Error here is logged
        // rather than allowed to crash teardown.
        try {
            if (playerView != null) {
                playerView = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            ErrorLogger.log(ex,"Exception");
        }catch (Error error){
            error.printStackTrace();
            ErrorLogger.log(error,"Exception");
        }
    }

}
