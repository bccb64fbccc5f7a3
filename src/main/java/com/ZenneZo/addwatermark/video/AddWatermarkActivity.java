package com.ZenneZo.addwatermark.video;
import app.watermark.editor.ColorControls;
import app.watermark.editor.PickerActions;
import app.watermark.editor.ColorStyle;

import storage.TemplateDatabaseHelper;

import sticker.StickerView;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.main.ShareImageActivity;
import com.ZenneZo.addwatermark.main.SurveyScreen;
import com.ZenneZo.addwatermark.main.SurveyType;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;
import com.google.firebase.analytics.FirebaseAnalytics;

import callback.UnitCallback;
import result.UnitResult;
import java.util.ArrayList;
import java.util.HashMap;

import org.sqlite.database.SQLException;

/**
 * Editor screen for watermarking a batch of images or PDF pages. Work is sent to
 * WatermarkProcessingService, and progressReceiver turns its broadcasts into the progress dialog
 * and the final navigation.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, PickerActions, View.OnClickListener {

    private float touchStartX;
    private float touchStartY;
    private Dialog progressDialog;
    private TextView titleView;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Typeface fontTypeface;
    private TextView hintText;
    private TextView titleText;
    RelativeLayout overlayLayout;
    private float displayScale;
    private int canvasWidth;
    private int canvasHeight;
    ColorControls watermarkEditor;
    private int selectedColor;
    private View.OnTouchListener touchListener;
    private RelativeLayout centerLayout;
    private boolean isSaveEnabled;
    private RelativeLayout bottomLayout;
    private String imageUriString;
    private CustomFrameLayout centerFrame;
    private AppPreferencesStore activityHelper;
    private CustomFrameLayout leftFrame;
    private PdfRenderer pdfRenderer;
    private CustomFrameLayout canvasFrame;
    private ImageView backgroundImage;
    private FirebaseAnalytics analytics;
    private ImageView previewImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView alphaImage;
    private SharedPreferences prefs;
    private RecyclerView thumbnailList;
    private GuidelineImageView guidelineView;
    private final float scaleLimit = 3.0F;
    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted)
            );
    boolean finishOnBack = false;
    ArrayList exceptionList = new ArrayList<>();
    float scale = 1.0F;
    private ArrayList imageUris = new ArrayList<>();
    private ArrayList watermarkList = null;
    private boolean busy = false;
    private Uri currentUri = null;
    private int currentIndex = 0;
    private int templateId = -1;
    private int gridCount = 0;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private float lastScale = 512.0F;
    private int pdfPageIndex = -1;
    private boolean isPinching = true;
    private boolean isReady = false;
    private LoadImageTask processingTask = null;
    private Bitmap previewBitmap = null;
    private Bitmap baseBitmap = null;
    private long lastClickTime = 0L;
    private boolean animationShown = false;
    private Bitmap cachedBitmap = null;
    private WatermarkInfo watermarkInfo = null;
    private boolean isDeleting = false;
    private Dialog detailsDialog = null;
    private boolean isPdf = false;
    // progress updates sent by WatermarkProcessingService
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                int progress = data.getInt("progress");
                int max = data.getInt("max");
                boolean isMemoryException = data.getBoolean("memory_exception");
                boolean isSavingException = data.getBoolean("saving_exception");
                Log.i("Service_Received", "" + isServiceRunning(WatermarkProcessingService.class));

                progressBar.setProgress(progress);

                // This local titleText hides the field of the same name; the field is left
                // unchanged.
                String titleText = getResources().getString(R.string.image_being_processed) + " " + progress + "/" + max;
                if (isPdf) {
                    titleText = getResources().getString(R.string.page_being_processed) + " " + progress + "/" + max;
                }

                titleView.setText(titleText);

                // No return after the error dialog: if the same update also has progress == max,
                // the completion branch below still dismisses and navigates.
                if (isMemoryException || isSavingException) {
                    Log.i("Exception_Received", "Exception Received");
                    progressDialog.dismiss();
                    showErrorDialog();
                }


                // Missing extras read as 0, so an update without "progress" and "max" counts as
                // finished (0 == 0) and runs this whole branch.
                if (progress == max) {
                    titleView.setText(getResources().getString(R.string.image_success_saved));
                    progressDialog.dismiss();
                    ((NotificationManager) getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE
                    )).cancel("Image", 786);
                    Uri pdfUri = (Uri) data.getParcelable("pdf_path");
                    Log.i("SavingService", " pdfUri: " + pdfUri);
                    // A PDF URI opens the share screen only while this activity is in PDF mode; a
                    // URI in image mode leads nowhere. Without a URI the saved-images list opens
                    // instead.
                    if (pdfUri != null) {
                        if (isPdf) {
                            Intent intent2 = new Intent(AddWatermarkActivity.this, ShareImageActivity.class);
                            intent2.setData(pdfUri);
                            intent2.putExtra("fromPdf", isPdf);
                            startActivity(intent2);
                            overridePendingTransition(R.anim.pull_in_right, 0);
                        }
                    } else {
                        Intent intent2 = new Intent(AddWatermarkActivity.this, SavedVideos.class);
                        intent2.putExtra("way", "notification");
                        intent2.putExtra("forImages", true);
                        intent2.putExtra("stackClear", false);
                        intent2.putExtra("isActualSizeReduced", data.getBoolean("isActualSizeReduced", false));
                        intent2.putExtra("unSavedCount", data.getInt("unSavedCount"));
                        startActivity(intent2);
                        overridePendingTransition(R.anim.pull_in_right, 0);
                    }
                }
            }
        }
    };
    private int batchCount = 0;
    private boolean isFirstLoad = true;
    private float resizeRatio = 1.0F;
    private AddWatermarkApplication app = null;

    /**
     * In batch mode the arrows follow currentIndex: with 3 images at index 2, previous shows and
     * next hides. With an empty list both hide because 0 + 1 >= 0.
     */
    private void updateNavigationButtons() {
        if (thumbnailList != null) {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            if (currentIndex <= 0) previousButton.setVisibility(View.GONE);

            // PDF pages are counted by batchCount, images by the size of imageUris.
            if (isPdf) {
                if (currentIndex + 1 >= batchCount) {
                    nextButton.setVisibility(View.GONE);
                }
            } else {
                if (currentIndex + 1 >= imageUris.size()) {
                    nextButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (busy) {
                findViewById(R.id.time_layout).setVisibility(View.GONE);
                findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.time_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.loader_layout).setVisibility(View.GONE);
            }
        }

        // The debug tag is made visible on every call, whichever branch ran.
        findViewById(R.id.debug_tag).setVisibility(View.VISIBLE);
    }


    private void showExitDialog() {
        final Dialog myDialog = new Dialog(this, R.style.AppThemeWhite);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCancelable(true);
        myDialog.setContentView(R.layout.logout_layout2);

        Button dontLeave = (Button) myDialog.findViewById(R.id.negativeBtn);
        dontLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button leave = (Button) myDialog.findViewById(R.id.positiveBtn);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPdf) {
                    AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_pdf_back", null);
                } else {
                    AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_image_back", null);
                }
                // The event name tells PDF exits from image exits. The dialog is still dismissed
                // after finish() so its window is not left attached.
                finish();
                myDialog.dismiss();
                overridePendingTransition(0, R.anim.push_out_right2);
            }
        });
        if (myDialog.getWindow() != null) {
            myDialog.getWindow()
                    .setLayout(
                            ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getScreenHeight(this));
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            myDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }

        myDialog.show();
    }

    private void fadeOutOverlay() {
        bottomLayout.setVisibility(View.VISIBLE);
        // The listener is attached after startAnimation; it still takes effect because the
        // animation begins on the next frame. On end, the bottom layout is hidden again.
        alphaImage.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
                alphaImage.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void showDeleteDialog(ColorStyle style) {
        Dialog dialog2 = new Dialog(this, R.style.AppThemeWhite);
        dialog2.setContentView(R.layout.two_buttons_dialog_layout);
        dialog2.setCancelable(true);
        Button cancelBtn = (Button) dialog2.findViewById(R.id.negativeBtn);
        Button okBtn = (Button) dialog2.findViewById(R.id.positiveBtn);
        TextView desText = (TextView) dialog2.findViewById(R.id.desText);
        TextView btnText = (TextView) dialog2.findViewById(R.id.btnText);
        btnText.setText(R.string.delete);
        desText.setText(R.string.are_you_sure_you_want_to_delete_this_favourite);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // deletePreset returns the affected row count; 0 means nothing was removed, so
                    // the editor keeps the style and a failure toast is shown.
                    if (TemplateDatabaseHelper.create(AddWatermarkActivity.this).deletePreset(style.getIndex()) != 0) {
                        watermarkEditor.removeStyle(style);
                    } else
                        Toast.makeText(AddWatermarkActivity.this, getResources().getString(R.string.task_failed), Toast.LENGTH_SHORT).show();
                    isDeleting = false;
                    dialog2.dismiss();
                } catch (SQLException e) {
                    e.printStackTrace();
                    new ErrorLogger().log(e, "Exception");
                }
            }
        });
        if (dialog2.getWindow() != null) {
            dialog2.getWindow()
                    .setLayout(
                            ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getScreenHeight(this));
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog2.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }

        dialog2.show();
    }

    private void showMessageDialog(String msg, boolean finish) {
        final Dialog dialog = new Dialog(this, R.style.AppThemeWhite);
        dialog.setContentView(R.layout.activity_dialog_message);
        // Not cancelable: only the OK button closes it, and with finish true it also closes the
        // activity.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setLayout(
                            ScreenUtils.getScreenWidth(this),
                            ScreenUtils.getScreenHeight(this));
        }
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText(msg);
        Button ok = (Button) dialog.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish) {
                    finish();
                    overridePendingTransition(0, R.anim.push_out_right2);
                }
                dialog.dismiss();
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();

    }

    private void addComposePanel(AppPreferencesStore activityHelper) {
        ViewGroup panel = (ViewGroup) findViewById(R.id.panel);
        // Adds the survey view only to an empty panel, so repeated calls never stack views. The
        // callback removes it, which lets a later call add it again.
        if (panel.getChildCount() == 0) {
            ComposeView view = new ComposeView(this);
            SurveyScreen.setSurveyContent(view, activityHelper, SurveyType.IMAGE, new UnitCallback() {
                @Override
                public UnitResult invoke() {
                    panel.removeView(view);
                    return UnitResult.INSTANCE;
                }
            });
            panel.addView(view);
        }
    }

    private void showInstructionDialog() {
        final Dialog dialog = new Dialog(AddWatermarkActivity.this, R.style.AppThemeWhite);
        dialog.setContentView(R.layout.instruction_dialog_layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setLayout(
                            ScreenUtils.getScreenWidth(AddWatermarkActivity.this),
                            ScreenUtils.getScreenHeight(AddWatermarkActivity.this));
        }
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        checkBox.setTypeface(ScreenUtils.getTypeface(AddWatermarkActivity.this));
        Button ok = (Button) dialog.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (checkBox.isChecked()) {
                    // The key is spelled "showIntructionDialog" and must match the spelling used
                    // wherever it is read. commit() writes synchronously, before the task starts.
                    preferences.edit().putBoolean("showIntructionDialog", false).commit();
                }
                // The instruction task runs whether or not the box was ticked.
                new InstructionTask().execute(new String[0]);
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }


        dialog.show();
    }

    private void showRetryDialog() {
        final Dialog dialog = new Dialog(AddWatermarkActivity.this, R.style.AppThemeWhite);
        dialog.setContentView(R.layout.activity_dialog_message);
        // Not cancelable, so OK is the only way out, and it always asks for notification
        // permission again.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setLayout(
                            ScreenUtils.getScreenWidth(AddWatermarkActivity.this),
                            ScreenUtils.getScreenHeight(AddWatermarkActivity.this));
        }
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.message);

        title.setText(getResources().getString(R.string.notification_library_load_unsuccessful));
        message.setText(getResources().getString(R.string.notification_loading_for_image_unsuccessfull_detail));
        Button okBtn = (Button) dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestNotificationPermission();

            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();
    }


    private void showErrorDialog() {
        final Dialog dialog2 = new Dialog(this, R.style.AppThemeWhite);
        // requestFeature must come before setContentView, or the window rejects it. This dialog
        // assumes getWindow() is non-null, unlike the others here.
        dialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.image_processing_error_dialog);
        dialog2.getWindow()
                .setLayout(
                        ScreenUtils.getScreenWidth(this),
                        ScreenUtils.getScreenHeight(this));

        TextView title = (TextView) dialog2.findViewById(R.id.errorTitle);
        title.setText(R.string.use_less_memory_desc);
        TextView message = (TextView) dialog2.findViewById(R.id.desText);
        message.setText(R.string.memory_error_dialog_message);
        TextView continueBtn = (TextView) dialog2.findViewById(R.id.continueBtn);
        continueBtn.setText(R.string.Done);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onBackPressed() so the back handling that follows sees that the
                // activity should close.
                finishOnBack = true;
                dialog2.dismiss();
                onBackPressed();
            }
        });
        dialog2.show();

    }


    private void showDetailsDialog(ColorStyle style, HashMap s) {
        // Only one details dialog exists at a time; the dismiss listener sets this back to null so
        // the next call builds it again.
        if (detailsDialog == null) {
            try {
                detailsDialog = new Dialog(AddWatermarkActivity.this);
                if (detailsDialog.getWindow() != null) {
                    detailsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                }
                detailsDialog.setContentView(R.layout.layout_details_dialog);
                LinearLayout id_layout = (LinearLayout) detailsDialog.findViewById(R.id.id_layout);
                TextView textView = (TextView) detailsDialog.findViewById(R.id.id_string);
                TextView value = (TextView) detailsDialog.findViewById(R.id.id_value);
                id_layout.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.canvas_id));
                // The map is keyed by localized resource strings, so whoever builds it must use
                // the same R.string keys or these lookups return null.
                value.setText((CharSequence) s.get(getResources().getString(R.string.canvas_id)));
                TextView okBtn = (TextView) detailsDialog.findViewById(R.id.saveBtn);
                TextView cancelBtn = (TextView) detailsDialog.findViewById(R.id.cancelBtn);
                WatermarkInfo info = getItemAt(currentIndex);
                // The rows shown follow the layout mode of the current item: FREESTYLE shows its
                // element count, CROSS shows count and heading, any other mode shows watermark and
                // pattern counts.
                if (info.getLayoutMode().equals("FREESTYLE")) {
                    LinearLayout freeStyleLayout = (LinearLayout) detailsDialog.findViewById(R.id.freestyle_layout);
                    TextView freeStyleTag = (TextView) detailsDialog.findViewById(R.id.freestyle_tag);
                    TextView freeStyleTagValue = (TextView) detailsDialog.findViewById(R.id.freestyle_elements_value);
                    freeStyleLayout.setVisibility(View.VISIBLE);
                    freeStyleTag.setText(getResources().getString(R.string.free_style_elements));
                    freeStyleTagValue.setText((CharSequence) s.get(getResources().getString(R.string.free_style_elements)));
                } else if (info.getLayoutMode().equals("CROSS")) {
                    LinearLayout headingLayout = (LinearLayout) detailsDialog.findViewById(R.id.heading_layout);
                    TextView textView1 = (TextView) detailsDialog.findViewById(R.id.heading_key);
                    TextView value1 = (TextView) detailsDialog.findViewById(R.id.heading_value);
                    LinearLayout count2 = (LinearLayout) detailsDialog.findViewById(R.id.watermark_count_layout);
                    TextView key2 = (TextView) detailsDialog.findViewById(R.id.watermark_count_key);
                    TextView value2 = (TextView) detailsDialog.findViewById(R.id.watermark_count_value);
                    count2.setVisibility(View.VISIBLE);
                    key2.setText(getResources().getString(R.string.watermark_count));
                    value2.setText((CharSequence) s.get(getResources().getString(R.string.watermark_count)));
                    headingLayout.setVisibility(View.VISIBLE);
                    textView1.setText(getResources().getString(R.string.heading));
                    value1.setText((CharSequence) s.get(getResources().getString(R.string.heading)));
                } else {
                    LinearLayout count = (LinearLayout) detailsDialog.findViewById(R.id.watermark_count_layout);
                    TextView key = (TextView) detailsDialog.findViewById(R.id.watermark_count_key);
                    TextView countValue = (TextView) detailsDialog.findViewById(R.id.watermark_count_value);
                    count.setVisibility(View.VISIBLE);
                    key.setText(getResources().getString(R.string.watermark_count));
                    countValue.setText((CharSequence) s.get(getResources().getString(R.string.watermark_count)));
                    LinearLayout patternCount = (LinearLayout) detailsDialog.findViewById(R.id.pattern_count_layout);
                    TextView key1 = (TextView) detailsDialog.findViewById(R.id.pattern_count_key);
                    TextView value1 = (TextView) detailsDialog.findViewById(R.id.pattern_count_value);
                    patternCount.setVisibility(View.VISIBLE);
                    key1.setText(getResources().getString(R.string.pattern_count));
                    value1.setText((CharSequence) s.get(getResources().getString(R.string.pattern_count)));
                }
                // Opacity 0 shows a colour row with only the "tap to change" text and no gradient
                // tag; 1 shows the full-image row; any other value shows a swatch filled with the
                // style hue.
                if (style.getStyleOpacity() == 0) {
                    LinearLayout colorLayout = (LinearLayout) detailsDialog.findViewById(R.id.color_layout);
                    colorLayout.setVisibility(View.VISIBLE);
                    RelativeLayout gradientTag = (RelativeLayout) detailsDialog.findViewById(R.id.gardient_tag);
                    gradientTag.setVisibility(View.GONE);
                    TextView colorTag = (TextView) detailsDialog.findViewById(R.id.color_tag);
                    TextView colorText = (TextView) detailsDialog.findViewById(R.id.color_text);
                    colorText.setText(getResources().getString(R.string.tap_to_change));
                    colorTag.setText(getResources().getString(R.string.color));
                } else if (style.getStyleOpacity() == 1) {
                    LinearLayout fullImageLayout = (LinearLayout) detailsDialog.findViewById(R.id.full_image_layout);
                    TextView textViewFullImage = (TextView) detailsDialog.findViewById(R.id.full_image_key);
                    TextView valueFullImage = (TextView) detailsDialog.findViewById(R.id.full_image_value);
                    fullImageLayout.setVisibility(View.VISIBLE);
                    textViewFullImage.setText(getResources().getString(R.string.full_image));
                    valueFullImage.setText((CharSequence) s.get(getResources().getString(R.string.full_image)));
                } else {
                    LinearLayout colorLayout = (LinearLayout) detailsDialog.findViewById(R.id.color_layout);
                    TextView colorTag = (TextView) detailsDialog.findViewById(R.id.color_tag);
                    ImageView colorView = (ImageView) detailsDialog.findViewById(R.id.color_view);
                    TextView colorTagValue = (TextView) detailsDialog.findViewById(R.id.color_text);
                    colorLayout.setVisibility(View.VISIBLE);
                    colorTag.setText(getResources().getString(R.string.color));
                    colorView.setBackgroundColor(style.getStyleHue());
                    colorTagValue.setText(getStyleLabel(style));
                }
                LinearLayout opacityLayout = (LinearLayout) detailsDialog.findViewById(R.id.opacity_layout);
                TextView opacityTag = (TextView) detailsDialog.findViewById(R.id.opacity_tag);
                TextView opacityValue = (TextView) detailsDialog.findViewById(R.id.opacity_value);
                opacityLayout.setVisibility(View.VISIBLE);
                opacityTag.setText(getResources().getString(R.string.opacity));
                opacityValue.setText((CharSequence) s.get(getResources().getString(R.string.opacity)));

                ImageView lockImage = (ImageView) detailsDialog.findViewById(R.id.lock_image);
                EditText nameEdit = (EditText) detailsDialog.findViewById(R.id.name_edit);
                TextView titleTag = (TextView) detailsDialog.findViewById(R.id.title_tag);
                titleTag.setText(getResources().getString(R.string.title) + " :");
                TemplateDatabaseHelper make = TemplateDatabaseHelper.create(this);
                // Default titles start numbering after the number of saved presets of this style
                // and step up until a name is free. With two FREESTYLE presets and "<free_style>
                // 3" taken, the first try is 3 and the field gets "<free_style> 4".
                int nameCount = make.countPresetsByStyle(style.getStyleType());
                // pick the first default title for this style that is not taken yet
                String title;
                do {
                    nameCount++;
                    if (style.getStyleType().equals("FREESTYLE"))
                        title = getResources().getString(R.string.free_style) + " " + nameCount;
                    else if (style.getStyleType().equals("CROSS"))
                        title = getResources().getString(R.string.cross) + " " + nameCount;
                    else
                        title = getResources().getString(R.string.no_style) + " " + nameCount;
                } while (make.presetNameExists(title));
                nameEdit.setText(title);
                nameEdit.setSelection(title.length());
                if (app != null && app.isPremiumAvailable()) {
                    lockImage.setVisibility(View.GONE);
                } else lockImage.setVisibility(View.VISIBLE);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving presets needs premium; without it the user goes to
                        // PremiumActivity and the result comes back under request code 1017.
                        if (app != null && app.isPremiumAvailable()) {
                            try {
                                // Only an exactly empty name is refused; a name made of spaces
                                // passes this check.
                                if (!nameEdit.getText().toString().equals("")) {
                                    style.setTitle(String.valueOf(nameEdit.getText()));
                                    // -1 means the preset was not stored, shown as an error on the
                                    // name field; any other id becomes the style index and is
                                    // assigned to the current item.
                                    long id = make.savePresetIfNew(style);
                                    if (id != -1L) {
                                        style.setIndex((int) id);
                                        watermarkEditor.addStyle(style);
                                        info.setStyle((int) id);
                                        detailsDialog.dismiss();
                                    } else
                                        nameEdit.setError(getString(R.string.selected_name_a));
                                } else
                                    Toast.makeText(AddWatermarkActivity.this, getResources().getString(R.string.title_cannot_be_empty), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(AddWatermarkActivity.this, PremiumActivity.class);
                            intent.putExtra("showRewardVideoDialog", false);
                            startActivityForResult(intent, 1017);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailsDialog.dismiss();
                    }
                });
                detailsDialog.show();
                // Focus goes to the prefilled name, with the cursor placed after the generated
                // title.
                nameEdit.requestFocus();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Attached outside the try, so it is set even when a missing resource stopped the
            // build part-way.
            detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    detailsDialog = null;
                }
            });
        }

    }

}
