/*
 * Lists the user's saved watermark templates in a two-column grid and sends each choice on to be
 * edited, applied, deleted or rendered. TemplateLoadTask reads templates from
 * TemplateDatabaseHelper off the main thread, copies them into the templates list and builds a
 * TemplateAdapter whose clicks open an options dialog. WatermarkTask draws the selected template
 * as a square of imageSize pixels, saves it as a PNG and retries at 80% size on failure. In
 * change-watermark mode, the chosen template id or gallery image goes back to the caller through
 * setResult instead of opening an editor.
 */
package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.TemplateAdapter;
import ads.AdBanner;
import image.callbacks.UriCallback;
import sticker.ComponentInfo;
import app.image.DeviceUtils;
import app.image.ImageUtils2;
import app.image.MediaHelper;
import parcel.UriListParcel;
import storage.PosterRenderer;
import storage.Template;
import storage.TemplateDatabaseHelper;

import com.ZenneZo.addwatermark.R;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;
import com.ZenneZo.addwatermark.video.AddWatermarkVideo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplatesActivity extends AppCompatActivity implements UriCallback {
    /**
     * Sent as the "Temp_Type" extra when an existing template is opened for editing.
     */
    private static final String MY_TEMP = "MY_TEMP";

    /**
     * When true, a choice is returned to the calling screen with setResult and this activity
     * finishes instead of starting an editor.
     */
    private boolean forChangeWatermark = false;
    /**
     * The same list instance is handed to TemplateAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<Template> templates = new ArrayList<>();

    private TemplateAdapter adapter;
    /**
     * Latest load task. A new one is created for each reload, and onDestroy and the back key
     * cancel only the one held here.
     */
    private TemplateLoadTask loadTask;

    private RecyclerView templateList;
    private ProgressBar loadingBar;
    private Typeface typeface;

    private Animation fadeInAnimation, fadeOutAnimation;

    private RelativeLayout emptyLayout, rootLayout;
    private RelativeLayout squareRatioLayout, customRatioLayout;

    private TextView titleText, messageText;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Mirrors the "isChanged" preference. When it is set, onResume reloads the list and writes it
     * back as false.
     */
    private boolean isChanged = false;
    private String videoPath;
    /**
     * Set by saveBitmap after a successful save and read by WatermarkTask to open the share
     * screen.
     */
    private Uri savedUri;
    /**
     * Half the display width in pixels, measured in onCreate. The adapter receives it and the size
     * checks double it, so a 1080 px wide screen stores 540 here.
     */
    private float halfScreenWidth;

    private UriListParcel parcelableUri = null;
    /**
     * Template position chosen for rendering. The save option sets it before any premium check, so
     * it is still valid when onActivityResult resumes with request 1019.
     */
    private int selectedIndex = 0;
    private WatermarkTask watermarkTask = null;
    /**
     * Edge length in pixels of the square rendered image. generateWithSize sets it, and each
     * failed attempt multiplies it by 0.8.
     */
    private float imageSize = 512f;
    /**
     * Failed render attempts since the last generateWithSize call, which resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Shared by all tap handlers, so any two accepted taps are at least 1000 ms apart.
     */
    private long lastClickTime = 0;

    /**
     * Set from the "fromPdf" extra. The flag and the incoming data Uri are forwarded to the
     * editors and also filter which templates are loaded.
     */
    private boolean fromPdf = false;
    private Uri inputData = null;
    private AddWatermarkApplication app = null;
    /**
     * Banner handle. It is null when there is no banner or it was removed for premium users, so
     * every use checks for null.
     */
    private AdBanner adsHolder = null;

    /**
     * Opens PosterActivity to build a new template at the given aspect ratio, such as "1:1". It
     * uses request code 5647 so that onActivityResult can pass a template id back in
     * change-watermark mode. The PDF case forwards the input data Uri; otherwise the Uri list
     * parcel is forwarded when present.
     */
    private void startPosterActivity(String ratio) {
        Intent mIntent = new Intent(this, PosterActivity.class);
        mIntent.putExtra("ratio", ratio);
        mIntent.putExtra("profile", "no");
        mIntent.putExtra("hex", "no");
        mIntent.putExtra("loadUserFrame", true);
        mIntent.putExtra("_Type", "watermark");
        mIntent.putExtra("videoPath", videoPath);
        mIntent.putExtra("forChangeWm", forChangeWatermark);

        if (fromPdf) {
            mIntent.putExtra("fromPdf", fromPdf);
            mIntent.setData(inputData);
        } else if (parcelableUri != null)
            mIntent.putExtra("ParcelableUri", parcelableUri);


        startActivityForResult(mIntent, 5647);
        overridePendingTransition(R.anim.fade_in_dialog, 0);
    }

    /**
     * Removes the file behind a file-path Uri in up to three attempts: a plain delete, a delete of
     * the canonical path, then Context.deleteFile by name, which only reaches the app's private
     * files directory. The returned value comes from the last attempt made. A media scan broadcast
     * for the path follows unless something throws first. Any exception shows a toast and returns
     * the result recorded so far.
     */
    private boolean deleteUriFile(Uri uri) {
        boolean deletionResult = false;
        try {
            File file = new File(uri.getPath());
            deletionResult = file.delete();
            if (file.exists()) {
                try {
                    deletionResult = file.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                }
                if (file.exists())
                    deletionResult = getApplicationContext().deleteFile(file.getName());

            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);

        } catch (Exception e) {
            ErrorLogger.logException(e, "Exception");
            Toast.makeText(this, getResources().getString(R.string.some_error_message), Toast.LENGTH_SHORT).show();
        }

        return deletionResult;
    }

    /**
     * Pins fontScale to 1.0 so the system font size setting does not enlarge this screen's text.
     * The override is applied after super.attachBaseContext has set the base context.
     */
    protected void attachBaseContext(Context newBase) {
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(configuration);
    }

    /**
     * Entry point for rendering at a chosen size: stores the size, resets the retry counter and
     * starts a WatermarkTask for the template at selectedIndex. It is called from the size dialog,
     * from the save option on narrow screens and after premium is granted.
     */
    public void generateWithSize(float selectedImageSize) {
        imageSize = selectedImageSize;
        retryCount = 0;
        watermarkTask = new WatermarkTask(templates.get(selectedIndex).getTemplateId());
        watermarkTask.execute();
    }

    /**
     * Finds the views, installs the back and ratio handlers and empties the template list.
     * onCreate calls it before measuring the screen and starting the first load.
     */
    private void setupViews() {

        RelativeLayout backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Because the debounce clock starts here, taps in the first second after setup are
        // ignored.
        lastClickTime = SystemClock.elapsedRealtime();

        loadingBar = findViewById(R.id.loading_downloads);
        loadingBar.setVisibility(View.GONE);
        rootLayout = findViewById(R.id.message_panel);
        emptyLayout = findViewById(R.id.empty_screen);
        messageText = findViewById(R.id.tv_empty);
        fadeInAnimation = ScreenUtils.getFadeInAnimation(this);
        fadeOutAnimation = ScreenUtils.getFadeOutAnimation(this);
        squareRatioLayout = (RelativeLayout) findViewById(R.id.layout_square_ratio);
        customRatioLayout = (RelativeLayout) findViewById(R.id.layout_custom_ratio);
        titleText = findViewById(R.id.text_name_current);
        titleText.setSelected(true);
        typeface = ScreenUtils.getTypeface(this);
        messageText.setTypeface(typeface);
        templates.clear();

        squareRatioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A second tap within 1000 ms of the last accepted one is dropped, so a double tap
                // opens one editor, not two.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                startPosterActivity("1:1");
            }
        });

        // The custom ratio opens the gallery picker rather than PosterActivity.
        customRatioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                ImageUtils2.selectImageFromGallery(TemplatesActivity.this, getString(R.string.share_from_gallery), new ErrorLogger());
                overridePendingTransition(R.anim.fade_in_dialog, 0);
            }
        });
    }

    /**
     * Every result is first given to ImageUtils2.processGalleryResult, with this activity as the
     * UriCallback; the rest runs only for RESULT_OK. Request 5647 returns from PosterActivity, and
     * in change-watermark mode its template id (default 1) is passed on to this screen's caller.
     * Request 1019 returns from the premium screen. If premium is now active, rendering continues
     * with the template in selectedIndex and the banner is removed.
     */
    protected void onActivityResult(int i, int i2, Intent intent) {
        ImageUtils2.processGalleryResult(this, i, i2, intent, this, new ErrorLogger());
        if (i2 != RESULT_OK) return;

        if (forChangeWatermark && i == 5647) {
            Intent mIntent = new Intent();
            mIntent.putExtra("templateId", intent.getIntExtra("templateId", 1));
            mIntent.putExtra("isTemplateIdRecieved", true);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
            overridePendingTransition(R.anim.fade_in_dialog, 0);
        }

        if (i == 1019) {
            AddWatermarkApplication addWatermarkApplication = app;
            if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
                // Only screens wider than 720 px get the size choice. For example, 1080 px (half
                // width 540) shows the dialog, while exactly 720 px renders straight at 512.
                if (halfScreenWidth * 2 > 720)
                    showSizeInputDialog();
                else
                    generateWithSize(512);
                if (adsHolder != null) {
                    adsHolder.remove();
                    adsHolder = null;
                }
            }
        }
    }


    /**
     * Restarts rendering for the selected template without resetting imageSize or retryCount,
     * which is what the retry path in WatermarkTask relies on.
     */
    private void generateWatermark() {
        watermarkTask = new WatermarkTask(templates.get(selectedIndex).getTemplateId());
        watermarkTask.execute();
    }

    /**
     * Receives the image Uri picked from the gallery. A persistable read grant is requested; if
     * that fails, the error is only logged and the Uri is still used. In change-watermark mode the
     * Uri goes back to the caller with isTemplateIdRecieved false. Otherwise an editor opens with
     * templateId -1, choosing the video editor when a video path was passed in. A null Uri only
     * shows an error toast.
     */
    @Override
    public void onUriReady(Uri uri) {
        try {
            if (uri != null) {
                try {
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception in takePersistableUriPermission method. ImageUri: " + uri);
                }

                if (forChangeWatermark) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.putExtra("isTemplateIdRecieved", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in_dialog, 0);
                } else {
                    // For PDF input the picked image travels as the "imageUri" string extra,
                    // because the intent's data slot carries the PDF input Uri.
                    if (fromPdf) {
                        Intent parentIntent = new Intent(TemplatesActivity.this, AddWatermarkActivity.class);
                        parentIntent.putExtra("templateId", -1);
                        parentIntent.putExtra("imageUri", uri.toString());
                        parentIntent.putExtra("fromPdf", fromPdf);
                        parentIntent.putExtra("pathAvailable", true);
                        parentIntent.setData(inputData);
                        startActivity(parentIntent);
                        overridePendingTransition(R.anim.fade_in_dialog, 0);
                    } else {
                        Intent mIntent = new Intent(TemplatesActivity.this, AddWatermarkActivity.class);
                        // A video path in the launch intent selects the video editor; otherwise
                        // the image editor is used.
                        if (videoPath != null)
                            mIntent = new Intent(TemplatesActivity.this, AddWatermarkVideo.class);
                        mIntent.putExtra("templateId", -1);
                        mIntent.setData(uri);
                        mIntent.putExtra("videoPath", videoPath);
                        if (parcelableUri != null)
                            mIntent.putExtra("ParcelableUri", parcelableUri);
                        startActivity(mIntent);
                        overridePendingTransition(R.anim.fade_in_dialog, 0);
                    }
                }
            } else
                Toast.makeText(this, getResources().getString(R.string.some_error_message), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
    }

    /**
     * Sets up in this order: layout, banner, preferences, launch extras, views, screen width,
     * grid, then the first load. halfScreenWidth is measured before the load starts because
     * setupAdapter, which runs when loading finishes, passes it to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.backgroundColor);
        setContentView(R.layout.activity_select_template);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.main_title_layout);
        AnalyticsLogger.INSTANCE.logScreenView(this, "SELECT_TEMPLATE_ACTIVITY");

        // The cast is guarded so that app stays null under any other Application class. Each
        // premium check then takes the non-premium path, and no banner is requested.
        if (getApplication() instanceof AddWatermarkApplication)
            app = (AddWatermarkApplication) getApplication();

        if (app != null) {
            try {
                // A banner failure is logged and leaves adsHolder null, so the screen carries on
                // without ads.
                adsHolder = app.ads.showBanner((ViewGroup) findViewById(R.id.adsHolder), 1, true);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e, "Exception");
            }
        }

        typeface = ScreenUtils.getTypeface(this);

        // Opened once. The editor kept in prefsEditor is reused in onResume to reset "isChanged"
        // after a reload.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isChanged = prefs.getBoolean("isChanged", false);

        videoPath = getIntent().getStringExtra("videoPath");
        forChangeWatermark = getIntent().getBooleanExtra("forChangewm", false);
        parcelableUri = getIntent().getParcelableExtra("ParcelableUri");
        // In PDF mode this data Uri is the input, and it is forwarded unchanged to the editors.
        inputData = getIntent().getData();
        fromPdf = getIntent().getBooleanExtra("fromPdf", false);

        setupViews();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The integer pixel width is halved as a float, so an odd width such as 1081 gives 540.5.
        halfScreenWidth = (float) outMetrics.widthPixels / 2;

        templateList = findViewById(R.id.rv_all_discounts);
        templateList.setLayoutManager(new GridLayoutManager(this, 2));
        templateList.setHasFixedSize(true);

        templateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        loadTask = new TemplateLoadTask();
        loadTask.execute("");

        // The empty-state layout takes focus so that its key listener sees the back key. The
        // listener cancels a load that is pending or running and returns false, so normal back
        // handling still runs.
        emptyLayout.setFocusableInTouchMode(true);
        emptyLayout.requestFocus();
        emptyLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                        loadTask.cancel(true);
                    }
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Swaps in a zoom-out exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * Cleanup runs after super.onDestroy. Glide's disk cache must be cleared off the main thread,
     * hence the short-lived worker thread, while clearMemory runs on the main thread. Both tasks
     * are cancelled if pending or running, then view and list references are dropped. Any
     * exception or OutOfMemoryError here is logged, and ScreenUtils.freeMemory still runs
     * afterwards.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (adsHolder != null)
            adsHolder.destroy();

        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(TemplatesActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                    }
                }
            });
            thread.start();
            Glide.get(this).clearMemory();

            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    loadTask.cancel(true);
                }
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                }
            }
            if (watermarkTask != null) {
                if (watermarkTask.getStatus() == AsyncTask.Status.PENDING) {
                    watermarkTask.cancel(true);
                }
                if (watermarkTask.getStatus() == AsyncTask.Status.RUNNING) {
                    watermarkTask.cancel(true);
                }
            }

            templateList = null;
            adapter = null;
            templates.clear();
            loadingBar = null;
            messageText = null;
            typeface = null;
            fadeInAnimation = null;
            fadeOutAnimation = null;
            rootLayout = null;
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
        ScreenUtils.freeMemory();
    }


    /**
     * Sets the adapter's static enabled flag while this screen is paused and pauses the banner;
     * onResume clears the flag again.
     */
    protected void onPause() {
        super.onPause();
        TemplateAdapter.enabled = true;
        if (adsHolder != null)
            adsHolder.pause();
    }

    /**
     * Refreshes the grid and reloads from the database when the "isChanged" preference is set. The
     * flag is then cleared with a synchronous commit, so one change triggers one reload. Premium
     * status is checked again on each resume: the banner is removed once premium is available and
     * resumed otherwise.
     */
    protected void onResume() {
        super.onResume();
        TemplateAdapter.enabled = false;

        if (adapter != null)
            adapter.notifyDataSetChanged();

        isChanged = prefs.getBoolean("isChanged", false);
        if (isChanged) {
            loadTask = new TemplateLoadTask();
            loadTask.execute("");
            prefsEditor.putBoolean("isChanged", false);
            prefsEditor.commit();
        }

        AddWatermarkApplication addWatermarkApplication = app;
        if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
            if (adsHolder != null) {
                adsHolder.remove();
                adsHolder = null;
            }
        } else if (adsHolder != null) {
            adsHolder.resume();
        }
    }

    /**
     * A fresh adapter is built and attached on each successful load, wired to the current
     * templates list. Click and long click behave the same: after the 1000 ms debounce, both open
     * the options dialog for that position.
     */
    private void setupAdapter() {

        adapter = new TemplateAdapter(this, templates, halfScreenWidth, fromPdf);
        templateList.setAdapter(adapter);
        adapter.setListener(new TemplateAdapter.TemplateClickListener() {
            @Override
            public void onTemplateClick(int position, Template temp) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showTemplateOptionsDialog(position);
            }

            @Override
            public void onTemplateLongClick(int position, Template temp) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showTemplateOptionsDialog(position);
            }
        });
    }

    /**
     * Tells the user the template cannot be deleted. It is shown from the delete option for any
     * type other than "USER", and only the OK button is visible.
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.transparent_dialog_ok_and_close);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView textTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        textTitle.setText(getResources().getString(R.string.cannot_delete));

        TextView textMessage = (TextView) dialog.findViewById(R.id.message_period);
        textMessage.setText(getResources().getString(R.string.cannot_delete_message));

        Button close = (Button) dialog.findViewById(R.id.close_dialog);
        close.setTypeface(typeface);
        close.setVisibility(View.GONE);

        Button ok = (Button) dialog.findViewById(R.id.ok_dialog);
        ok.setText(getResources().getString(R.string.ok));
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (dialog.getWindow() != null) {
            // Only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Offers 2048, 1024 and 512 pixel presets or a typed size, and each path ends in
     * generateWithSize. It is reached only with premium on screens wider than 720 px.
     */
    private void showSizeInputDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.transparent_dialog_image_size_input);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        TextView textTitle = (TextView) dialog.findViewById(R.id.textView5);
        Button btnExtraLarge = (Button) dialog.findViewById(R.id.btn_extra_large);
        Button btnLarge = (Button) dialog.findViewById(R.id.message_period);
        Button btnNormal = (Button) dialog.findViewById(R.id.btn_normal);

        EditText sizeInput = (EditText) dialog.findViewById(R.id.image_size_textbox);
        TextView sizeText = (TextView) dialog.findViewById(R.id.image_size_num);
        Button confirmSend = (Button) dialog.findViewById(R.id.confirm_path_btn);

        textTitle.setText(getResources().getString(R.string.watermark_upgrade_to_premium));

        // Scaled pixels, so the input text size follows the density.
        sizeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        sizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is echoed into sizeText. When the box is emptied, a px hint is
                // shown instead.
                sizeText.setText(s);
                if (s.length() == 0)
                    sizeText.setHint(getResources().getString(R.string.enter_anything_px));
            }
        });

        btnExtraLarge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                generateWithSize(2048);
                dialog.dismiss();
            }
        });

        btnLarge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                generateWithSize(1024);
                dialog.dismiss();
            }
        });

        btnNormal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                generateWithSize(512);
                dialog.dismiss();
            }
        });

        // Typed sizes from 10 to 2048 inclusive are accepted. "5" sets the minimum-size error,
        // "3000" sets the maximum-size error, and "1500" dismisses the dialog and renders at 1500.
        // Empty input does nothing. Text that Integer.parseInt cannot read, such as a number
        // beyond int range, shows the size hint as a toast.
        confirmSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String sizeString = sizeInput.getText().toString();

                try {
                    if (!sizeString.equals("")) {
                        int size = Integer.parseInt(sizeString);
                        if (size > 2048 || size < 10) {
                            if (size > 2048)
                                sizeInput.setError(getResources().getString(R.string.size_supported_hint));
                            else
                                sizeInput.setError(getResources().getString(R.string.minimum_size_supported_hint));
                        } else {
                            sizeInput.setError(null);
                            dialog.dismiss();
                            generateWithSize(size);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(TemplatesActivity.this, getResources().getString(R.string.size_supported_hint), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(TemplatesActivity.this, getResources().getString(R.string.size_supported_hint), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Writes the bitmap through MediaHelper.saveImage into the save folder as "Watermark_" plus
     * the current time in milliseconds, with a .png or .jpg extension. It returns true and records
     * savedUri only when a Uri comes back. Any exception yields false, including the one raised
     * when saveImage returns null.
     */
    private boolean saveBitmap(Activity activity, Bitmap bm, boolean png) {
        boolean result = false;
        try {
            String sharePath = "Watermark_" + System.currentTimeMillis();
            if (png) {
                sharePath += ".png";
            } else {
                sharePath += ".jpg";
            }

            Uri uri = MediaHelper.saveImage(this, bm, sharePath, ScreenUtils.getSaveFolder(), new ErrorLogger()).uri;

            if (uri != null)
                result = true;

            if (result)
                savedUri = uri;

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("testing", "Exception" + e.getMessage());
            ErrorLogger.logException(e, "Exception");
        }
        return result;
    }

    /**
     * Builds the per-template menu: open, edit, save as image, delete and cancel. Each listener
     * captures templatePosition and looks it up in templates at tap time, so it sees the list as
     * it is at that moment.
     */
    private void showTemplateOptionsDialog(final int templatePosition) {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.getWindow().requestFeature(1);
        dialog.setContentView(R.layout.transparent_dialog_choose_template_operations);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        TextView openText = (TextView) dialog.findViewById(R.id.btn_preview);
        openText.setTypeface(typeface);

        ImageView watermarkVideoImage = (ImageView) dialog.findViewById(R.id.save_watermark_video);
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // In change-watermark mode the template id goes back to the caller with
                // isTemplateIdRecieved true. Otherwise the image or video editor opens with the id
                // and all input extras.
                if (forChangeWatermark) {
                    int templateIndex = templates.get(templatePosition).getTemplateId();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("templateId", templateIndex);
                    returnIntent.putExtra("isTemplateIdRecieved", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.fade_in_dialog, 0);
                } else {
                    Intent mIntent = new Intent(TemplatesActivity.this, AddWatermarkActivity.class);
                    if (videoPath != null) {
                        mIntent = new Intent(TemplatesActivity.this, AddWatermarkVideo.class);
                    }
                    mIntent.putExtra("templateId", templates.get(templatePosition).getTemplateId());
                    mIntent.putExtra("videoPath", videoPath);
                    mIntent.putExtra("ParcelableUri", parcelableUri);
                    mIntent.setData(inputData);
                    mIntent.putExtra("fromPdf", fromPdf);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.fade_in_dialog, 0);
                }
            }
        });

        TextView editText = (TextView) dialog.findViewById(R.id.editTemplate);
        editText.setTypeface(typeface);
        // Opens the template in PosterActivity with request 5647, so in change-watermark mode the
        // edited template's id comes back through onActivityResult.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int templateId = templates.get(templatePosition).getTemplateId();
                Intent intent = new Intent(TemplatesActivity.this, PosterActivity.class);
                intent.putExtra("templateId", templateId);
                intent.putExtra("loadUserFrame", false);
                intent.putExtra("Temp_Type", MY_TEMP);
                intent.putExtra("videoPath", videoPath);
                intent.putExtra("forChangeWm", forChangeWatermark);
                intent.setData(inputData);
                intent.putExtra("fromPdf", fromPdf);
                if (parcelableUri != null)
                    intent.putExtra("ParcelableUri", parcelableUri);

                startActivityForResult(intent, 5647);
                dialog.dismiss();
                overridePendingTransition(R.anim.fade_in_dialog, 0);
            }
        });

        TextView saveClose = (TextView) dialog.findViewById(R.id.btn_cancel_back);
        saveClose.setTypeface(typeface);

        // The premium badge appears on the save option only for non-premium users; premium users
        // get an empty image.
        AddWatermarkApplication addWatermarkApplication = app;
        if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
            watermarkVideoImage.setImageResource(0);
        } else {
            watermarkVideoImage.setBackgroundResource(R.mipmap.ic_awl_premium_yellow_logo);
        }

        // selectedIndex is stored first because both branches read it later: generateWithSize does
        // so right away, and onActivityResult does so after the premium screen returns with
        // request 1019.
        saveClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = templatePosition;
                dialog.dismiss();
                AddWatermarkApplication addWatermarkApplication = app;
                if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
                    if (halfScreenWidth * 2 > 720)
                        showSizeInputDialog();
                    else
                        generateWithSize(512);
                } else {
                    Intent premiumIntent = new Intent(TemplatesActivity.this, PremiumActivity.class);
                    premiumIntent.putExtra("showRewardVideoDialog", false);
                    startActivityForResult(premiumIntent, 1019);
                    overridePendingTransition(R.anim.fade_in_dialog, 0);
                }
            }
        });

        final String tempType = templates.get(templatePosition).getType();
        TextView delete = (TextView) dialog.findViewById(R.id.delete_layoutW);
        // "DEFAULT" and "PDF" templates hide the delete option.
        if (tempType.equals("DEFAULT") || tempType.equals("PDF"))
            delete.setVisibility(View.GONE);
        delete.setTypeface(typeface);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Template template = templates.get(templatePosition);

                // Only "USER" templates are deleted, in this order: the database row, then its
                // background file, then sticker files. Sticker components are read before the row
                // is removed, so their paths are still at hand.
                if (template.getType().equals("USER")) {
                    TemplateDatabaseHelper templateDatabaseHelper = TemplateDatabaseHelper.create(TemplatesActivity.this);
                    ArrayList<ComponentInfo> components = templateDatabaseHelper.loadComponentsByTemplateAndType(template.getTemplateId(), "STICKER");

                    boolean deletionSuccess = templateDatabaseHelper.deleteTemplate(template.getTemplateId());
                    if (deletionSuccess) {
                        String bgPath = template.getTempPath();
                        if ((bgPath != null) && (!bgPath.isEmpty())) {
                            deleteUriFile(Uri.parse(bgPath));
                        }
                        // Only delete sticker files no longer referenced by any component
                        for (int i = 0; i < components.size(); i++) {
                            String url = components.get(i).getStkrPath();
                            if ((url != null) && (!"".equals(url))) {
                                if (templateDatabaseHelper.countComponentsByPath(template.getTemplateId(), url) == 0) {
                                    deleteUriFile(Uri.parse(url));
                                }
                            }
                        }

                        templateDatabaseHelper.close();
                        // The list is emptied and the grid notified before reloading, so the
                        // adapter shows nothing stale while the new load runs. If nothing remains,
                        // the load shows the empty-state message.
                        if (!templates.isEmpty())
                            templates.clear();

                        adapter.notifyDataSetChanged();
                        loadTask = new TemplateLoadTask();
                        loadTask.execute("");
                    } else {
                        templateDatabaseHelper.close();
                        Toast.makeText(TemplatesActivity.this, getResources().getString(R.string.comp_can_not_be_deleted_error), Toast.LENGTH_SHORT).show();
                    }
                } else
                    showInfoDialog();

                // The options dialog closes on every path, including the info-dialog path.
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Final failure notice after the last retry in WatermarkTask. It cannot be dismissed by back
     * or outside taps, only with its OK button.
     */
    private void showErrorDialog() {
        Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.transparent_dialog_generating_error);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView errorTitle = (TextView) dialog.findViewById(R.id.textView8);
        errorTitle.setTypeface(typeface);

        TextView textMessage = (TextView) dialog.findViewById(R.id.update_info_text_message);
        textMessage.setTypeface(typeface);

        Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
        okButton.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Loads templates off the main thread, with onPreExecute and onTemplatesLoaded running on the
     * main thread around it. Each reload creates a new instance, since an AsyncTask runs only
     * once.
     */
    private class TemplateLoadTask extends AsyncTask<String, Integer, List<Template>> {

        /**
         * Calls loadTemplatesSorted with "USER", "DESC" and fromPdf. A NullPointerException while
         * opening or querying the database is logged and yields an empty list, which
         * onTemplatesLoaded treats the same as having no templates.
         */
        protected List<Template> loadTemplates(String... params) {
            List<Template> resultList = new ArrayList<>();
            try {
                TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create(TemplatesActivity.this);
                resultList = dbHelper.loadTemplatesSorted("USER", "DESC", fromPdf);
                dbHelper.close();
            } catch (NullPointerException e) {
                ErrorLogger.logException(e, "Exception");
                e.printStackTrace();
            }
            return resultList;
        }

        /**
         * Hides the loading bar and replaces the list only when the result has items; an empty or
         * null result keeps whatever templates already holds. The message panel then follows the
         * count: 0 shows the loading-failed text, 1 to 4 show the unlock hint, and 5 or more hide
         * the panel if it was visible.
         */
        protected void onTemplatesLoaded(List<Template> result) {
            loadingBar.setVisibility(View.GONE);
            if (result != null && !result.isEmpty()) {
                templates.clear();
                templates.addAll(result);
                setupAdapter();
            }

            try {
                if (templates.size() == 0) {
                    messageText.setText(getResources().getString(R.string.templates_loading_failed));
                    rootLayout.setVisibility(View.VISIBLE);
                    rootLayout.startAnimation(fadeInAnimation);
                } else {
                    if (templates.size() <= 4) {
                        messageText.setText(getResources().getString(R.string.unlock_hint_template));
                        rootLayout.setVisibility(View.VISIBLE);
                        rootLayout.startAnimation(fadeInAnimation);
                    } else {
                        if (rootLayout.getVisibility() == View.VISIBLE) {
                            rootLayout.startAnimation(fadeOutAnimation);
                            rootLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e, "Exception");
            }
        }

        protected List<Template> doInBackground(String... param) {
            return loadTemplates(param);
        }

        protected void onPostExecute(List<Template> result) {
            onTemplatesLoaded(result);
        }

        /**
         * Shows the loading bar, then runs a one-time database update when the
         * "NeedsTemplateReferenceWidthHeightUpdate" flag in "DBUpdate" is set. The reference
         * height is the screen height minus 105 dp; on a 2400 px screen where 105 dp is 315 px,
         * that is 2085. The flag is cleared only when at least one row was updated; otherwise the
         * update runs again on the next load.
         */
        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);

            SharedPreferences templatePrefs = getSharedPreferences("DBUpdate", MODE_PRIVATE);
            if (templatePrefs == null)
                return;

            boolean checkUpdate = templatePrefs.getBoolean("NeedsTemplateReferenceWidthHeightUpdate", false);
            if (!checkUpdate)
                return;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels - DeviceUtils.dpToPx(TemplatesActivity.this, 105.0f);
            int screenWidth = displayMetrics.widthPixels;
            TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create(TemplatesActivity.this);
            int updateCount = dbHelper.updateTemplateReferenceSize(screenWidth, screenHeight);
            dbHelper.close();
            if (updateCount > 0) {
                SharedPreferences.Editor updateEditor = templatePrefs.edit();
                if (updateEditor != null) {
                    updateEditor.putBoolean("NeedsTemplateReferenceWidthHeightUpdate", false);
                    updateEditor.apply();
                    updateEditor.commit();
                }
            }
        }
    }

    /**
     * Renders one template to an image and saves it. The template id is fixed when the task is
     * built, but imageSize is read when the task runs, so a retry started by generateWatermark
     * uses the reduced size.
     */
    private class WatermarkTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;
        int templateId;


        public WatermarkTask(int templateId) {
            this.templateId = templateId;
        }

        /**
         * Draws the template as an imageSize by imageSize bitmap and saves it as a PNG. It returns
         * false when rendering yields null, when saving fails, or when any exception or
         * OutOfMemoryError is thrown, and false leads into the retry path.
         */
        protected Boolean createWatermark(String... params) {
            boolean saved = false;
            try {
                PosterRenderer renderer = new PosterRenderer(TemplatesActivity.this, imageSize, imageSize, null, false, 160, null, false);
                Bitmap PosterRendered = renderer.renderTemplate(templateId);
                if (PosterRendered != null)
                    saved = saveBitmap(TemplatesActivity.this, PosterRendered, true);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                ErrorLogger.logException(e, "Exception");
            }
            return saved;
        }

        /**
         * Dismisses the progress dialog and frees memory first. On success, the share screen opens
         * with savedUri. On failure, the size drops to 80% and rendering restarts, up to four
         * retries: starting from 512, the attempts run at 512, 409.6, 327.68, 262.144 and
         * 209.7152, and a fifth failure shows the error dialog.
         */
        protected void onWatermarkCreated(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            ScreenUtils.freeMemory();
            if (result) {
                Intent intent = new Intent(TemplatesActivity.this, ShareImageActivity.class);
                intent.setData(savedUri);
                intent.putExtra("type", "watermark");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in_dialog, 0);
            } else {
                // Retry with a smaller size, up to four times
                if (retryCount == 0) {
                    ++retryCount;
                    imageSize = (imageSize * 80) / 100;
                    generateWatermark();
                } else if (retryCount < 4) {
                    ++retryCount;
                    imageSize = (imageSize * 80) / 100;
                    generateWatermark();
                } else
                    showErrorDialog();
            }
        }

        protected Boolean doInBackground(String... param) {
            return createWatermark(param);
        }

        protected void onPostExecute(Boolean result) {
            onWatermarkCreated(result);
        }

        /**
         * Shows a non-cancelable progress dialog in the screen's typeface before the background
         * work starts; onWatermarkCreated dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TemplatesActivity.this, R.style.myMeditationDialogTheme);
            progressDialog.setMessage(DeviceUtils.typefaceSpannedFromText(TemplatesActivity.this, typeface, getResources().getString(R.string.generating_watermark_message)));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
