/*
 * Final screen after an image is saved. It shows that image in a zoomable viewer, loading it from
 * a file path in the intent, and offers back, home, share, a link to the developer's store
 * listings and a rating panel. Default shared preferences tie these together. The "feedBack" flag
 * is set when any rating tab is tapped, and the next onCreate reads it to choose between the
 * feedback panel and the more-apps view. onActivityResult makes the same switch as soon as the
 * user returns from the email or store screen. The ad setup branch never runs, so moreAppAd and
 * mInterstitialAd stay null.
 */
package com.ZenneZo.addwatermark.watermark;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.video.MainActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.Ads_init;
import com.inhouse.adslibrary.MoreAppAd;

import java.io.File;

public class ShareImageActivity extends Activity implements View.OnClickListener {
    /**
     * Used both for the feedback email and for the store page, so returning from either one
     * reaches the same branch in onActivityResult.
     */
    private static final int OPEN_HELP_ACITIVITY = 2299;
    /**
     * The three arrays share one index order, filled in onCreate: 0 is bad, 1 is good and 2 is
     * excellent.
     */
    View[] ImageArr = new View[3];
    RelativeLayout[] LayArr = new RelativeLayout[3];
    TextView[] TextArr = new TextView[3];
    SubsamplingScaleImageView imageView;
    ImageButton removewatermark;
    String path;
    String acticity;
    AdView mAdView;
    LinearLayout lay_helpFeedback, lay_instructions;
    MoreAppAd moreAppAd;
    SharedPreferences preferences;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mAdView = (AdView) findViewById(R.id.adView);
        // ads are switched off regardless of the stored preference
        if (!preferences.getBoolean("isAdsDisabled", false) && false) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            requestNewInterstitial();
            moreAppAd =(MoreAppAd)findViewById(R.id.moreAppAd);
            if(Ads_init.isMoreAppsLoaded() ){
                moreAppAd.load(getResources().getString(R.string.dev_name));
            }
            else {
                moreAppAd.requestandload(getPackageName(), getResources().getString(R.string.application_id),getResources().getString(R.string.secret_key),getResources().getString(R.string.dev_name));
            }
            moreAppAd.otherapps.setBackgroundColor(getResources().getColor(R.color.background_color));
            moreAppAd.otherapps.setTextColor(getResources().getColor(R.color.colorWhite));
            moreAppAd.otherapps.setTypeface(Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF"));

            moreAppAd.settextcolor(getResources().getColor(R.color.background_color));
            moreAppAd.settypeface(Typeface.createFromAsset(getAssets(), "OPENSANS-REGULAR.TTF"),0);
        } else {
            // This branch always runs, so the more-apps view is hidden and moreAppAd is never
            // assigned. Each later use of moreAppAd checks for null first.
            findViewById(R.id.moreAppAd).setVisibility(View.GONE);
        }

        // initUI sets path from the intent, and the share thread reads that field later.
        initUI();
        ((RelativeLayout) findViewById(R.id.lay_good)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.lay_good_Hide)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad_Hide)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent_Hide)).setOnClickListener(this);

        ImageArr[0] = findViewById(R.id.img_b);
        ImageArr[1] = findViewById(R.id.img_g);
        ImageArr[2] = findViewById(R.id.img_e);

        TextArr[0] = (TextView) findViewById(R.id.txt_b);
        TextArr[1] = (TextView) findViewById(R.id.txt_g);
        TextArr[2] = (TextView) findViewById(R.id.txt_e);

        LayArr[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        LayArr[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        LayArr[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

        LayArr[0].setOnClickListener(this);LayArr[1].setOnClickListener(this);LayArr[2].setOnClickListener(this);

        lay_helpFeedback = (LinearLayout) findViewById(R.id.lay_helpFeedback);
        lay_instructions = (LinearLayout) findViewById(R.id.lay_instructions);

        // A stored true means a rating tab was tapped earlier, so the feedback panel is hidden.
        // With no stored value, the default false shows it.
        if (preferences.getBoolean("feedBack", false)) {
            lay_helpFeedback.setVisibility(View.GONE);
            if (moreAppAd != null) {
                moreAppAd.setVisibility(View.VISIBLE);
            }
        } else {
            lay_helpFeedback.setVisibility(View.VISIBLE);
            if (moreAppAd != null) {
                moreAppAd.setVisibility(View.GONE);
            }
        }

        ((RelativeLayout) findViewById(R.id.lay_TabBad)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_TabGood)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_TabExcelent)).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the normal back handling so the closing slide matches the one used by the
        // on-screen back button.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void initUI() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.image);
        removewatermark = (ImageButton) findViewById(R.id.removewatermark);
        // The "uri" extra holds a file system path, not a Uri string. It is wrapped with
        // Uri.fromFile for the viewer; sharing hands it on through the FileProvider.
        path = getIntent().getStringExtra("uri");
        // The "activity" extra names the caller and only decides whether the remove-watermark row
        // is shown.
        acticity = getIntent().getStringExtra("activity");
        // An OutOfMemoryError while setting the image is swallowed, which leaves the viewer empty
        // instead of crashing the screen.
        try {
            imageView.setImage(ImageSource.uri(Uri.fromFile(new File(path))));
        } catch (OutOfMemoryError ignored) {

        }
        findViewById(R.id.btn_back_rl).setOnClickListener(this);
        findViewById(R.id.btn_home_rl).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.removewatermark).setOnClickListener(this);

        // Only the exact value "gallery" hides the remove-watermark row; any other value shows it.
        if (acticity.equals("gallery")) {
            findViewById(R.id.remove_water_lay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.remove_water_lay).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_rl:
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;
            case R.id.btn_home_rl:
                // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity. finish then
                // closes this activity.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_share:
                // The dialog cannot be cancelled by the user. It is dismissed at the end of the
                // worker thread's run, after the chooser has been started.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareImageActivity.this, "", getString(R.string.plzwait), true);
                ringProgressDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            File file = new File(path);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            String sAux = getResources().getString(R.string.sharetext) + " " +
                                    getResources().getString(R.string.app_name) + ". " +
                                    getResources().getString(R.string.sharetext1);
                            // The store listing address for this package is appended straight
                            // after the text from sharetext1.
                            sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName();
                            intent.putExtra(Intent.EXTRA_TEXT, sAux);
                            // The file is exposed through the FileProvider authority made of the
                            // package name plus ".provider". The read-permission flag lets the
                            // receiving app open that content Uri.
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(intent, getString(R.string.shareusing).toString()));
                            // ads are switched off regardless of the stored preference
                            if (!preferences.getBoolean("isAdsDisabled", false) && false) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    if (Ads_init.isLoaded()) {
                                        Ads_init.showInterstitialAd(getApplicationContext(), getResources().getString(R.string.dev_name));
                                    } else {
                                        Ads_init ads_init = new Ads_init(getResources().getString(R.string.application_id),getResources().getString(R.string.secret_key));
                                        ads_init.loadInterstitialAds(getPackageName());
                                    }
                                }
                            }
                        } catch (Exception ex1) {
                        }
                        // Reached both on success and after an Exception caught in the try, so a
                        // failure while building the share intent does not leave the dialog
                        // showing.
                        ringProgressDialog.dismiss();
                    }
                }).start();
                break;
            case R.id.btn_more:
                // Builds the store's developer page from the dev_name string and opens it with
                // ACTION_VIEW.
                String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            // The hidden and visible versions of each rating choice share one case. Each case puts
            // the "_2" drawable on the chosen index and the plain drawable on the other two, then
            // colours the matching text and shows the matching layout. For example, tapping good
            // sets ImageArr[1] to good_2, colours txt_g and shows only lay_UseGood.
            case R.id.lay_good_Hide:
            case R.id.lay_good:
                // The instructions disappear as soon as any choice is made and are not shown again
                // on this screen.
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good_2);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_g);
                setLayoutSelected(R.id.lay_UseGood);
                break;
            case R.id.lay_bad_Hide:
            case R.id.lay_bad:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad_2);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent);
                setTextSelected(R.id.txt_b);
                setLayoutSelected(R.id.lay_UseBad);
                break;
            case R.id.lay_excellent_Hide:
            case R.id.lay_excellent:
                lay_instructions.setVisibility(View.GONE);
                ImageArr[0].setBackgroundResource(R.drawable.bad);
                ImageArr[1].setBackgroundResource(R.drawable.good);
                ImageArr[2].setBackgroundResource(R.drawable.excellent_2);
                setTextSelected(R.id.txt_e);
                setLayoutSelected(R.id.lay_UseExcellent);
                break;
            // Bad and good store feedBack and then open an email draft. Excellent stores the same
            // flag and opens the app's store page instead.
            case R.id.lay_TabBad:
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("feedBack", true);
                // commit writes synchronously, so the flag is saved before the email app takes
                // focus.
                editor.commit();
                sendEmail();
                break;
            case R.id.lay_TabGood:
                SharedPreferences.Editor editor1 = preferences.edit();
                editor1.putBoolean("feedBack", true);
                editor1.commit();
                sendEmail();
                break;
            case R.id.lay_TabExcelent:
                SharedPreferences.Editor editor2 = preferences.edit();
                editor2.putBoolean("feedBack", true);
                editor2.commit();
                String url1 = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i1 = new Intent(Intent.ACTION_VIEW);
                i1.setData(Uri.parse(url1));
                // Started for a result only so that onActivityResult runs on return; the returned
                // data itself is never read.
                startActivityForResult(i1,OPEN_HELP_ACITIVITY);
                break;
        }
    }
    private void sendEmail() {
        // Subject and body are Uri-encoded, so spaces or ampersands in the string resources cannot
        // break the query. The cc parameter is left empty.
        String mailto = "mailto:feedback@support.example" +
                "?cc=" + "" +
                "&subject=" + Uri.encode(getResources().getString(R.string.app_name)) +
                "&body=" + Uri.encode(getResources().getString(R.string.email_msg));
        // ACTION_SENDTO with a mailto Uri limits the choice to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));
        try {
            startActivityForResult(emailIntent,OPEN_HELP_ACITIVITY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Colours green the TextView whose id equals the argument, and every other one black; with an
     * unknown id all three end up black. For example, R.id.txt_e makes TextArr[2] green.
     */
    public void setTextSelected(int id) {
        for (int i = 0; i < TextArr.length; i++) {
            if (TextArr[i].getId() == id) {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
            } else {
                TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black1));
            }
        }
    }

    /**
     * Same pattern as setTextSelected: only the layout with a matching id is VISIBLE and the rest
     * are GONE. An id outside LayArr therefore hides all three.
     */
    public void setLayoutSelected(int id) {
        for (int i = 0; i < LayArr.length; i++) {
            if (LayArr[i].getId() == id) {
                LayArr[i].setVisibility(View.VISIBLE);
            } else {
                LayArr[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matched on request code alone, whatever the result code, so backing out of the email or
        // store screen also hides the panel.
        if(requestCode==OPEN_HELP_ACITIVITY){
            lay_helpFeedback.setVisibility(View.GONE);
            if (moreAppAd != null) {
                moreAppAd.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ads are switched off regardless of the stored preference
        if (preferences.getBoolean("isAdsDisabled", false) || true) {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageView = null;
        removewatermark = null;
        path = null;
        acticity = null;
    }

    /**
     * Needs mInterstitialAd to be created and given its unit id first, which is the order used in
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline. Otherwise the network must also report itself
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
