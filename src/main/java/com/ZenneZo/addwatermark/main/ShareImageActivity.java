/*
 * Shows a finished image or PDF result in a zoomable view and lets the user share it, return to
 * the home screen, open the developer's store page, or rate the app. onCreate loads a banner and a
 * more-apps ad when the application object is the expected type, reads preferences, and then calls
 * initViews, which takes the result URI from the intent data and loads it. The rating rows change
 * drawables, text colours and the visible panel. The rating tabs store a "feedBack" flag and start
 * a mail or store intent with request code 2299, and the result of that request hides the feedback
 * panel. A single lastClickTime timestamp suppresses repeated taps within one second on the share,
 * home and the bad and good tabs.
 */
package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ZenneZo.addwatermark.video.MainActivity;
import com.bumptech.glide.Glide;

import ads.BannerAd;
import ads.MoreAppsAd;

import callbacks.ShareCallback;

import app.image.ImageUtils2;
import app.image.MediaHelper;

import com.ZenneZo.addwatermark.utility.ErrorLogger;

public class ShareImageActivity extends Activity implements View.OnClickListener, ShareCallback {
	
	/**
	 * Overwritten in initViews from the "type" extra, defaulting to "image".
	 */
	String type = "image";
	private SubsamplingScaleImageView imageView;
	/**
	 * The three arrays use the same order, index 0 bad, 1 good, 2 excellent, which the rating
	 * cases in onClick depend on.
	 */
	View imageViews[] = new View[3];
	RelativeLayout[] useLayouts = new RelativeLayout[3];
	TextView ratingTexts[] = new TextView[3];
	Typeface titleTypeface , bodyTypeface , accentTypeface;
	LinearLayout feedbackLayout, instructionsLayout;
	float screenWidth;
	/**
	 * Holds the intent data read in initViews and is the URI handed to the share helper; it is
	 * null until then.
	 */
	private Uri imageUri = null;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Shared by isClickAllowed and the inline checks in onClick; initViews sets it to the current
	 * time, so gated taps in the first second after setup are ignored.
	 */
	private long lastClickTime = 0;
	/**
	 * Stays null when the application object is not AddWatermarkApplication, and every ad or
	 * premium call checks it first.
	 */
	private AddWatermarkApplication app = null;
	/**
	 * Null when no app object exists, when loading threw, or after onResume removed the banner for
	 * a premium user.
	 */
	private BannerAd adBanner = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);

		// The cast is guarded so a different Application class yields a null app instead of a
		// ClassCastException.
		if (getApplication() instanceof AddWatermarkApplication) {
			app = (AddWatermarkApplication) getApplication();
		}

		if (app != null) {
			try {
				// A failure here is logged and swallowed so the screen still opens without a
				// banner.
				adBanner = app.ads.loadBannerAd((ViewGroup) findViewById(R.id.ad_container));
			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.log(e, "Exception");
			}
		}

		// Must be ready before initViews, which reads the "feedBack" flag to choose which panel to
		// show.
		prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		MoreAppsAd.Config config = new MoreAppsAd.Config();
		config.textColor = getResources().getColor(R.color.text_color);
		config.backgroundColor = getResources().getColor(R.color.white);
		config.themeColor = getResources().getColor(R.color.colorTheme);
		config.overlayColor = getResources().getColor(R.color.transparent);
		config.boldFontName = "Roboto-Bold_0.ttf";
		config.regularFontName = "Roboto-Regular_0.ttf";

		if (app != null) {
			app.ads.showMoreAppsAd(this, (ViewGroup) findViewById(R.id.moreAppAdrel), config);
		}

		// Runs after the more-apps ad is requested because it then sets the visibility of the same
		// moreAppAdrel container.
		initViews();

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		screenWidth = m.widthPixels;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (adBanner != null) {
			adBanner.destroy();
		}

		try {
			// Glide requires disk-cache clearing off the main thread, so it runs in its own
			// thread, while clearMemory below must stay on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Glide.get(ShareImageActivity.this).clearDiskCache();

						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						ErrorLogger.log(e, "Exception");
					}
				}
			}).start();

			Glide.get(this).clearMemory();

			imageUri = null;
			imageView = null;
			System.gc();
			Runtime.getRuntime().gc();

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorLogger.log(e, "Exception");
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(e, "Exception");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adBanner != null) {
			adBanner.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Premium status is rechecked on every resume; the banner is removed and nulled so later
		// pause and destroy calls skip it.
		if (app != null && app.isPremiumAvailable()) {
			if (adBanner != null) {
				adBanner.remove();
				adBanner = null;
			}
		} else {
			if (adBanner != null) {
				adBanner.resume();
			}
		}
	}

	private void sendFeedbackEmail() {
		// The mailto URI has an empty cc, and the subject and body are Uri.encode'd so spaces and
		// symbols survive parsing.
		String uri = "mailto:" + getResources().getString(R.string.developer_mail) + "?cc=" + ""
				+ "&subject=" + Uri.encode(getResources().getString(R.string.app_name)
				+ " V" + "4.9" + " " + "44") + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(uri));
		try {
			// The same request code 2299 is used for the store rating intent, so onActivityResult
			// treats a return from either the same way.
			startActivityForResult(intent, 2299);
		} catch (ActivityNotFoundException e) {
			ErrorLogger.log(e, "Exception");
			Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void loadImage(Uri uri) {

		// A missing URI closes the screen with the same slide-down exit used by the back button.
		if (uri == null) {
			Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(0, R.anim.slide_down);
			return;
		}

		try {

			// The view decodes from the URI itself; an OutOfMemoryError is logged so the screen
			// stays open with an empty view.
			imageView.setImage(ImageSource.uri(uri));

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorLogger.log(e, "Exception");
		}
	}


	/**
	 * For example, with the last accepted tap at 5000 ms, a tap at 5600 gives 600 < 1000 and is
	 * refused without updating the time, and a tap at 6100 gives 1100 and is accepted, storing
	 * 6100.
	 */
	private boolean isClickAllowed() {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return false;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		return true;
	}

	@Override
	public void shareImage() {
		boolean isPremium = false;

		if (app != null) {
			isPremium = app.isPremiumAvailable();
		}

		String appName = getResources().getString(R.string.app_name);
		String text = getResources().getString(R.string.sharetext_1) + " "
				+ appName + ". "
				+ getResources().getString(R.string.sharetext1) + "\n\n";

		// A PDF result (from the PDF editor or the saved PDFs) is shared as a PDF.
		MediaHelper.MediaType type = getIntent().getBooleanExtra("fromPdf", false)
				? MediaHelper.MediaType.PDF : MediaHelper.MediaType.IMAGE;

		// The premium flag and composed share text go to the helper together with the media type
		// chosen from the "fromPdf" extra.
		ImageUtils2.shareMedia2(this, imageUri, appName, text, isPremium, type, new ErrorLogger());
	}

	public void initViews() {
		lastClickTime = SystemClock.elapsedRealtime();
		imageView = findViewById(R.id.image);

		titleTypeface = ScreenUtils.getTitleTypeface(this);

		((TextView) findViewById(R.id.txt_toolbar)).setTypeface(titleTypeface);
		((TextView) findViewById(R.id.txt_toolbar)).setSelected(true);

		findViewById(R.id.btn_back_rl).setOnClickListener(this);
		findViewById(R.id.btn_home_rl).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// With no extras the activity finishes, but finish() does not return, so the rest of the
		// setup below still runs.
		if (bundle != null) {

			// The URI comes from the intent data, not the extras; loadImage handles a null value.
			imageUri = getIntent().getData();
			type = bundle.getString("type", "image");
			loadImage(imageUri);
		} else {
			Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(0, R.anim.slide_down);
		}

		((RelativeLayout) findViewById(R.id.lay_good)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_bad)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_excellent)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.lay_good_Hide)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_bad_Hide)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_excellent_Hide)).setOnClickListener(this);

		// Filled in bad, good, excellent order to match the index use in onClick.
		imageViews[0] = findViewById(R.id.img_b);
		imageViews[1] = findViewById(R.id.img_g);
		imageViews[2] = findViewById(R.id.img_e);

		ratingTexts[0] = (TextView) findViewById(R.id.txt_b);
		ratingTexts[1] = (TextView) findViewById(R.id.txt_g);
		ratingTexts[2] = (TextView) findViewById(R.id.txt_e);

		useLayouts[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
		useLayouts[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
		useLayouts[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

		((RelativeLayout) findViewById(R.id.lay_TabBad)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_TabGood)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.lay_TabExcelent)).setOnClickListener(this);

		feedbackLayout = (LinearLayout) findViewById(R.id.lay_helpFeedback);
		instructionsLayout = (LinearLayout) findViewById(R.id.lay_instructions);

		// Once the flag is stored, the feedback panel stays hidden on later visits and the
		// more-apps container is shown instead.
		if (prefs.getBoolean("feedBack", false)) {
			feedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
		} else {
			feedbackLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);
		}

		bodyTypeface = ScreenUtils.getTypeface(this);
		accentTypeface = ScreenUtils.getTitleTypeface(this);

		((TextView) findViewById(R.id.txt_helpTitle)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_g)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_b)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_e)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_g_h)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_b_h)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt_e_h)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt1)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt2)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt3)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt4)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt5)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt6)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt7)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt8)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txt9)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txt11)).setTypeface(accentTypeface);
		((TextView) findViewById(R.id.txtShare)).setTypeface(bodyTypeface);
		((TextView) findViewById(R.id.txtMore)).setTypeface(bodyTypeface);
	}

	/**
	 * Shows only the panel whose id matches; an id not in the array hides all three.
	 */
	public void selectUseLayout(int id) {
		for (int i = 0; i < useLayouts.length; i++) {
			if (useLayouts[i].getId() == id) {
				useLayouts[i].setVisibility(View.VISIBLE);
			} else {
				useLayouts[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same matching rule as selectUseLayout: the matching text turns green and the others return
	 * to black.
	 */
	public void highlightRatingText(int id) {
		for (int i = 0; i < ratingTexts.length; i++) {
			if (ratingTexts[i].getId() == id) {
				ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
			} else {
				ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.black1));
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so returning by any means, sent or cancelled, hides the
		// panel.
		if (requestCode == 2299) {

			// Back from the feedback mail or the store page: hide the feedback panel
			feedbackLayout.setVisibility(View.GONE);
			findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed finishes the activity so the exit animates downward.
		overridePendingTransition(0, R.anim.slide_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_back_rl:
				finish();
				overridePendingTransition(0, R.anim.slide_down);
				break;

			case R.id.btn_home_rl:
				// Same one-second gate as isClickAllowed, written inline.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh task,
				// and this one also finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(0, R.anim.slide_down);
				break;

			case R.id.btn_share:
				// Refused taps fall through to break and do nothing; accepted taps share through
				// the interstitial ad when the app object exists.
				if (isClickAllowed()) {
					if (app != null) {
						app.ads.showInterstitialAd(this, this);
					} else {
						shareImage();
					}
					break;
				}
				break;

			case R.id.btn_more:
				// The developer store page is built from the dev_name string resource.
				String moreURL = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
				Intent more = new Intent(Intent.ACTION_VIEW);
				more.setData(Uri.parse(moreURL));
				startActivity(more);
				break;

			// The visible and hidden versions of each rating row behave the same: the instructions
			// are hidden, the chosen icon gets its "_2" drawable, and its text and panel are
			// selected.
			case R.id.lay_bad:
			case R.id.lay_bad_Hide:
				instructionsLayout.setVisibility(View.GONE);
				imageViews[0].setBackgroundResource(R.drawable.bad_2);
				imageViews[1].setBackgroundResource(R.drawable.good);
				imageViews[2].setBackgroundResource(R.drawable.excellent);
				highlightRatingText(R.id.txt_b);
				selectUseLayout(R.id.lay_UseBad);

				break;

			case R.id.lay_good:
			case R.id.lay_good_Hide:
				instructionsLayout.setVisibility(View.GONE);
				imageViews[0].setBackgroundResource(R.drawable.bad);
				imageViews[1].setBackgroundResource(R.drawable.good_2);
				imageViews[2].setBackgroundResource(R.drawable.excellent);
				highlightRatingText(R.id.txt_g);
				selectUseLayout(R.id.lay_UseGood);
				break;

			case R.id.lay_excellent:
			case R.id.lay_excellent_Hide:
				instructionsLayout.setVisibility(View.GONE);
				imageViews[0].setBackgroundResource(R.drawable.bad);
				imageViews[1].setBackgroundResource(R.drawable.good);
				imageViews[2].setBackgroundResource(R.drawable.excellent_2);
				highlightRatingText(R.id.txt_e);
				selectUseLayout(R.id.lay_UseExcellent);
				break;

			case R.id.lay_TabBad:
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				// commit() writes synchronously, so the flag is stored before the mail app opens.
				prefsEditor.putBoolean("feedBack", true);
				prefsEditor.commit();
				sendFeedbackEmail();
				break;

			case R.id.lay_TabGood:
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				prefsEditor.putBoolean("feedBack", true);
				prefsEditor.commit();
				sendFeedbackEmail();
				break;

			case R.id.lay_TabExcelent:
				// Opens this package's store listing with request code 2299, so coming back hides
				// the feedback panel as well.
				prefsEditor.putBoolean("feedBack", true);
				prefsEditor.commit();
				String storeURL = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent rate = new Intent(Intent.ACTION_VIEW);
				rate.setData(Uri.parse(storeURL));
				startActivityForResult(rate, 2299);
				break;
		}

	}
}
