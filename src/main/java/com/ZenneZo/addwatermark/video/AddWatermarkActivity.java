/*
 * Lets the user lay one watermark, either a rendered template or a picked image, over several
 * photos or over the pages of a PDF, and preview it as a free sticker, a repeated tile or a
 * centred cross with guide lines before WatermarkProcessingService saves it. onCreate reads the
 * intent, and a post on leftFrame measures the preview area and calls placeWatermark, which builds
 * the first EditSettings and starts LoadImageTask to decode and draw. The palette editor's
 * callbacks change the settings that getWatermarkInfo returns and redraw through the render
 * helpers. Apply copies the settings to the other photos, or switches a PDF to per-page entries in
 * exceptionList. Save starts the service and follows its progress broadcasts.
 */
package com.ZenneZo.addwatermark.video;
import app.watermark.editor.ColorControls;
import app.watermark.editor.PickerActions;
import editor.ActivityListener;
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
import com.ZenneZo.addwatermark.main.SurveyComposablesKt;
import com.ZenneZo.addwatermark.main.MainAction;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.EditSettings;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.ArrayList;
import java.util.HashMap;
import android.database.SQLException;
import storage.Template;
import app.image.ImageUtils2;
import app.image.DeviceUtils;
import app.ui.LayoutStyle;
import app.ui.OverlayConfig;
import sticker.ComponentInfo;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import com.ZenneZo.addwatermark.main.JniUtils;
import app.image.PermissionHelper;
import storage.PosterRenderer;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.ParcelFileDescriptor;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.PdfPageWatermarkInfo;
import java.io.FileNotFoundException;
import app.image.MediaHelper;
import app.ui.GesturePhase;
import sticker.FilterFactory;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.widget.FrameLayout;
import java.io.IOException;
import android.app.Activity;
import android.app.ActivityManager;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import app.watermark.editor.ColorPalettePresenter;
import adapters.PdfPageAdapter;
import parcel.UriListParcel;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.animation.AnimationUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.ui2.WindowUtils;
import com.bumptech.glide.Glide;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * The activity takes three roles: StickerView.StickerViewListener receives the sticker's touch,
 * rotate and scale callbacks, PickerActions and ActivityListener receive the palette editor's
 * mode, slider and preset callbacks, and View.OnClickListener serves the arrows, apply and save
 * buttons. All of them read and write the EditSettings of currentIndex through getWatermarkInfo.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, PickerActions, ActivityListener, View.OnClickListener {

    /**
     * Last touch position on the canvas while the colour picker is active; onAccept's listener
     * updates both on down and move and reads the pixel at that point.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Saving progress dialog built by showProgressDialog; the progress receiver dismisses it on
     * completion or on a failure flag.
     */
    private Dialog progressDialog;
    /**
     * Page indicator text inside the saving dialog, rewritten on each progress broadcast.
     */
    private TextView titleView;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Typeface fontTypeface;
    private TextView hintText;
    private TextView titleText;
    RelativeLayout overlayLayout;
    /**
     * Width of the preview area in pixels. onCreate starts it at the screen width and the
     * leftFrame post replaces it with the frame width; it bounds decoding, scales the line height
     * and sets the pinch size step.
     */
    private float displayScale;
    /**
     * Holds the sticker's x position at touch down so onTouchUp can tell whether the sticker
     * moved.
     */
    private int canvasWidth;
    /**
     * Holds the sticker's width at scale start so onScaleUp can tell whether it changed.
     */
    private int canvasHeight;
    ColorControls watermarkEditor;
    /**
     * Holds the sticker's y position at touch down, compared in onTouchUp together with
     * canvasWidth.
     */
    private int selectedColor;
    /**
     * Two-finger rotate and size listener for tile and cross, built once by attachRotateListener
     * and reattached when those modes return.
     */
    private View.OnTouchListener touchListener;
    private RelativeLayout centerLayout;
    /**
     * Value of the pathAvailable extra; for a PDF it means imageUriString names the overlay image.
     */
    private boolean isSaveEnabled;
    private RelativeLayout bottomLayout;
    private String imageUriString;
    private CustomFrameLayout centerFrame;
    private AppPreferencesStore activityHelper;
    private CustomFrameLayout leftFrame;
    /**
     * Renderer for the open PDF, shared by the page loaders and closed in onDestroy.
     */
    private PdfRenderer pdfRenderer;
    private CustomFrameLayout canvasFrame;
    private ImageView backgroundImage;
    private FirebaseAnalytics analytics;
    private ImageView previewImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView alphaImage;
    private SharedPreferences prefs;
    /**
     * Thumbnail strip; it stays null until apply shows it, and updateNavigationButtons uses that
     * to tell the adjust stage from the first stage.
     */
    private RecyclerView thumbnailList;
    private GuidelineImageView guidelineView;
    private final float scaleLimit = 3.0F;
    /**
     * Registered while the activity is constructed, since result launchers have to be registered
     * before the activity is started; the granted flag goes to startServiceIfNeeded.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> startServiceIfNeeded(isGranted)
            );
    /**
     * When true, onBackPressed finishes at once instead of showing the survey or exit dialog; the
     * memory error dialog sets it.
     */
    boolean finishOnBack = false;
    /**
     * Per-page PdfPageWatermarkInfo entries, filled only for PDFs after apply and sent to the
     * service as page overrides.
     */
    ArrayList exceptionList = new ArrayList<>();
    /**
     * Height-to-width ratio of the sticker captured when a size drag starts, so the height follows
     * the width during the drag.
     */
    float scale = 1.0F;
    /**
     * Photos to watermark, or for a PDF a list whose only entry is the PDF uri.
     */
    private ArrayList imageUris = new ArrayList<>();
    /**
     * One EditSettings per photo, or a single shared entry for a PDF; null until placeWatermark
     * runs.
     */
    private ArrayList watermarkList = null;
    /**
     * While busy2 is true, navigation, apply and save only reset the editor. busy becomes true on
     * the first apply and stays true, and only then do PDF edits get written back per page.
     * With isPdf, true routes edits through saveWatermarkForPdf for currentIndex. False keeps the
     * single preset at index 0 of watermarkList.
     */
    private boolean busy = false;
    /**
     * Uri of a picked overlay image; null when the overlay is a template.
     */
    private Uri currentUri = null;
    private int currentIndex = 0;
    /**
     * Template drawn as overlay; -1 when the overlay comes from currentUri.
     */
    private int templateId = -1;
    /**
     * Number of out-of-memory retries LoadImageTask has made; it stops retrying after four.
     */
    private int gridCount = 0;
    private float offsetX = 0.0F;
    /**
     * Height of the preview area, used with displayScale as the decode and resize bound.
     */
    private float offsetY = 0.0F;
    /**
     * Square size for template renders; onCreate raises it to at least 2000 and each memory retry
     * cuts it by 20 percent.
     */
    private float lastScale = 512.0F;
    /**
     * Holds the colour of the pixel under the finger while picking, 0 when the touch is outside
     * the snapshot.
     */
    private int pdfPageIndex = -1;
    /**
     * Holds the showIntructionDialog preference; true means the instruction dialog still appears
     * before copying to several photos.
     */
    private boolean isPinching = true;
    /**
     * True once startWatermarkService registered progressReceiver, so onDestroy unregisters only a
     * registered receiver.
     */
    private boolean isReady = false;
    private LoadImageTask processingTask = null;
    /**
     * Snapshot of the canvas for colour picking, recycled and cleared when picking ends.
     */
    private Bitmap previewBitmap = null;
    /**
     * Current page or photo, resized to the preview area; every render uses it as the backdrop
     * size.
     */
    private Bitmap baseBitmap = null;
    private long lastClickTime = 0L;
    /**
     * Keeps the previous button's fade-in to the first forward move.
     */
    private boolean animationShown = false;
    private Bitmap cachedBitmap = null;
    private EditSettings watermarkInfo = null;
    private boolean isDeleting = false;
    /**
     * Non-null while the save-preset dialog exists; showDetailsDialog uses it to refuse a second
     * dialog.
     */
    private Dialog detailsDialog = null;
    private boolean isPdf = false;
    // progress updates sent by WatermarkProcessingService
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored.
            Bundle data = intent.getExtras();
            if (data != null) {
                int progress = data.getInt("progress");
                int max = data.getInt("max");
                boolean isMemoryException = data.getBoolean("memory_exception");
                boolean isSavingException = data.getBoolean("saving_exception");
                Log.i("Service_Received", "" + isServiceRunning(WatermarkProcessingService.class));

                progressBar.setProgress(progress);

                // Example: the third of ten photos reads the processing text followed by 3/10;
                // PDFs use the page text instead.
                String titleText = getResources().getString(R.string.image_being_processed) + " " + progress + "/" + max;
                if (isPdf) {
                    titleText = getResources().getString(R.string.page_being_processed) + " " + progress + "/" + max;
                }

                titleView.setText(titleText);

                // Either failure flag closes progress and shows the memory dialog, whose Done
                // button finishes the screen; the completion check below is independent and still
                // runs for the same broadcast.
                if (isMemoryException || isSavingException) {
                    Log.i("Exception_Received", "Exception Received");
                    progressDialog.dismiss();
                    showErrorDialog();
                }


                // Completion: the saving notification is cancelled by its tag and id, then a PDF
                // result with pdf_path opens the share screen while this screen is in PDF mode,
                // and a result without it opens the saved images list with the size-reduced flag
                // and unsaved count passed on.
                if (progress == max) {
                    titleView.setText(getResources().getString(R.string.image_success_saved));
                    progressDialog.dismiss();
                    ((NotificationManager) getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE
                    )).cancel("Image", 786);
                    Uri pdfUri = (Uri) data.getParcelable("pdf_path");
                    Log.i("SavingService", " pdfUri: " + pdfUri);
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
    /**
     * Page count of the open PDF, used for navigation bounds and the progress maximum.
     */
    private int batchCount = 0;
    private boolean isFirstLoad = true;
    /**
     * Width of baseBitmap after the resize divided by its width before; createTileBitmap uses it
     * to turn preview sizes back toward source pixels.
     */
    private float resizeRatio = 1.0F;
    private AddWatermarkApplication app = null;
    private RelativeLayout topLayout;
    /**
     * Trimmed overlay bitmap used by the tile and cross renders; re-rendered whenever the overlay
     * or page changes.
     */
    private Bitmap watermarkBitmap;
    /**
     * While true, createTileBitmap may show the small-tile info dialog, and then clears it so the
     * dialog appears once.
     */
    private boolean canGoBack;
    boolean isUpdated;
    /**
     * Copy of the settings taken by isDirty when editing starts; setLocked(true) puts it back,
     * setVisibleState(true) drops it.
     */
    private EditSettings backupPreset;

    private static final int Select_Color_RequestCode = 889;
    private static final long DOUBLE_CLICK_TIME_DELTA = 1000;
    private static final int REQUEST_CODE_PURCHASE = 1017;
    private static final String TAG2 = "preset_Testing";
    /**
     * Set by removeItem when a preset is applied and cleared by setLocked and setVisibleState.
     */
    private boolean busy2;

    /**
     * Holds the sticker rotation at rotate start for comparison in onRotateUp.
     */
    private float dragScale;

    /**
     * Called before page or mode changes. Once the strip exists it shows the loader area and the
     * arrows the index allows: with three photos and currentIndex 2 the next arrow hides, with
     * currentIndex 0 the previous arrow hides. Before the strip, busy picks the loader or the time
     * layout. The debug tag is shown in both branches, undoing hideControls.
     */
    private void updateNavigationButtons() {
        if (thumbnailList != null) {
            findViewById(R.id.time_layout).setVisibility(View.GONE);
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            if (currentIndex <= 0) previousButton.setVisibility(View.GONE);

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

        findViewById(R.id.debug_tag).setVisibility(View.VISIBLE);
    }


    /**
     * Full-screen confirmation used by back navigation when the survey is not due. Leaving logs
     * the PDF or image back event and closes with the slide-out animation; staying only dismisses.
     */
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
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }

        myDialog.show();
    }

    /**
     * Shows bottomLayout for the length of alphaImage's fade-out and hides it again when the
     * animation ends; resetState and hasFocus call it.
     */
    private void fadeOutOverlay() {
        bottomLayout.setVisibility(View.VISIBLE);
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

    /**
     * Confirms deleting a saved preset by its stored index. A non-zero result from deletePreset
     * removes the style from the editor, zero shows a failure toast; on SQLException the error is
     * logged and the dialog stays open.
     */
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
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }

        dialog2.show();
    }

    /**
     * One-button message. It is not cancelable, so OK is the only exit; with finish true OK also
     * closes the activity, which is how unreadable media and failed saves end the screen.
     */
    private void showMessageDialog(String msg, boolean finish) {
        final Dialog dialog = new Dialog(this, R.style.AppThemeWhite);
        dialog.setContentView(R.layout.activity_dialog_message);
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
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();

    }

    /**
     * Adds the survey ComposeView only when the panel is empty, so repeated back presses do not
     * stack views. The close callback removes the same view, allowing a later back press to add it
     * again.
     */
    private void addComposePanel(AppPreferencesStore activityHelper) {
        ViewGroup panel = (ViewGroup) findViewById(R.id.panel);
        if (panel.getChildCount() == 0) {
            ComposeView view = new ComposeView(this);
            SurveyComposablesKt.setSurveyContent(view, activityHelper, MainAction.IMAGE, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    panel.removeView(view);
                    return Unit.INSTANCE;
                }
            });
            panel.addView(view);
        }
    }

    /**
     * Shown before copying the watermark to several photos. A checked box writes
     * showIntructionDialog false with commit, so onCreate reads false next time; InstructionTask
     * runs after OK either way.
     */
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
                    preferences.edit().putBoolean("showIntructionDialog", false).commit();
                }
                new InstructionTask().execute(new String[0]);
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }


        dialog.show();
    }

    /**
     * Explains why notifications are needed when the system asks for a rationale; OK asks again
     * through requestNotificationPermission.
     */
    private void showRetryDialog() {
        final Dialog dialog = new Dialog(AddWatermarkActivity.this, R.style.AppThemeWhite);
        dialog.setContentView(R.layout.activity_dialog_message);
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
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();
    }


    /**
     * Memory or saving failure dialog. Done sets finishOnBack before calling onBackPressed, so
     * that call finishes the activity instead of showing the survey or exit dialog.
     */
    private void showErrorDialog() {
        final Dialog dialog2 = new Dialog(this, R.style.AppThemeWhite);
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
                finishOnBack = true;
                dialog2.dismiss();
                onBackPressed();
            }
        });
        dialog2.show();

    }


    /**
     * Save-preset dialog for the ColorStyle from commit2. s maps localized labels to display
     * texts; the rows shown depend on the layout mode and on getStyleOpacity, which holds the
     * getStyleIndex value 0, 1 or 2. A second call while detailsDialog is set does nothing.
     */
    private void showDetailsDialog(ColorStyle style, HashMap s) {
        if (detailsDialog == null) {
            try {
                detailsDialog = new Dialog(AddWatermarkActivity.this);
                if (detailsDialog.getWindow() != null) {
                    detailsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                detailsDialog.setContentView(R.layout.layout_details_dialog);
                LinearLayout id_layout = (LinearLayout) detailsDialog.findViewById(R.id.id_layout);
                TextView textView = (TextView) detailsDialog.findViewById(R.id.id_string);
                TextView value = (TextView) detailsDialog.findViewById(R.id.id_value);
                id_layout.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.canvas_id));
                value.setText((CharSequence) s.get(getResources().getString(R.string.canvas_id)));
                TextView okBtn = (TextView) detailsDialog.findViewById(R.id.saveBtn);
                TextView cancelBtn = (TextView) detailsDialog.findViewById(R.id.cancelBtn);
                EditSettings info = getWatermarkInfo(currentIndex);
                // FREESTYLE shows its element count, CROSS shows heading and watermark count, any
                // other mode shows watermark and pattern counts.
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
                // Style 0 shows a tap-to-change colour row, 1 shows the full image row, and 2
                // shows a swatch with the hex text of getStyleHue.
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
                    colorTagValue.setText(colorToHex(style));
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
                // Default titles start after the number of presets saved for this style type and
                // climb until presetNameExists is false. Example: two CROSS presets numbered 1 and
                // 3 give nameCount 2, so 3 is tried, found taken, and 4 is used.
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
                // The lock icon marks saving presets as a premium feature.
                if (app != null && app.isPremiumAvailable()) {
                    lockImage.setVisibility(View.GONE);
                } else lockImage.setVisibility(View.VISIBLE);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without premium, save opens PremiumActivity under REQUEST_CODE_PURCHASE,
                        // and onActivityResult then updates this dialog's lock icon.
                        if (app != null && app.isPremiumAvailable()) {
                            try {
                                if (!nameEdit.getText().toString().equals("")) {
                                    style.setTitle(String.valueOf(nameEdit.getText()));
                                    // An id of -1 from savePresetIfNew is shown on the name field
                                    // as a name conflict; otherwise the id becomes the style
                                    // index, the editor lists the style and the current settings
                                    // point at it.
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
                                Toast.makeText(AddWatermarkActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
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
                nameEdit.requestFocus();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // Set outside the try so a dismiss always returns detailsDialog to null, letting the
            // next commit2 build a fresh dialog.
            detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    detailsDialog = null;
                }
            });
        }

    }

    /**
     * Notice used when the overlay or a tile or cross render comes back null; OK only closes it.
     */
    private void showErrorDialog2() {

        Dialog networkDialog=new Dialog(this,R.style.dialog_tran);
        networkDialog.setContentView(R.layout.dialog_low_watermark_quality);

        if(networkDialog.getWindow()!=null){
            networkDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        }

        networkDialog.setCancelable(false);
        TextView text=networkDialog.findViewById(R.id.txt_network_text);

        text.setText(getResources().getString(R.string.txt_watermark_low_quality));

        Button btn_ok=networkDialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                networkDialog.dismiss();

            }
        });

        if(networkDialog.getWindow()!=null){
            networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            networkDialog.getWindow().getAttributes().windowAnimations=R.style.AlertDialog_custom_animation;
        }

        networkDialog.show();
    }

    /**
     * Debounce shared with other handlers through lastClickTime: a call within 1000 ms of the last
     * accepted click returns false and leaves the timestamp. Example: accepted at 5000 ms, calls
     * at 5600 and 5999 are refused, 6000 passes.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Starts saving only when the service is not already running, so a second tap during a save
     * does nothing. The receiver is registered before startService, and from API 33
     * RECEIVER_NOT_EXPORTED keeps other apps from sending to it. isReady records the registration
     * for onDestroy.
     */
    private void startWatermarkService() {
        try {
            if (!isServiceRunning(WatermarkProcessingService.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("watermarkImageProgress"),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("watermarkImageProgress"));
                }
                isReady = true;
                // All per-photo settings travel in one EditSettings through setItems and PDF page
                // overrides in one PdfPageWatermarkInfo; fromPdf tells the service which to use.
                EditSettings wmInfo = new EditSettings();
                wmInfo.setItems(watermarkList);
                Log.i("Image_Testing","wmInfoList Size:"+watermarkList.size());
                PdfPageWatermarkInfo pdfWmInfo = new PdfPageWatermarkInfo();
                pdfWmInfo.setPageWatermarks(exceptionList);
                Intent wmServiceIntent = new Intent(AddWatermarkActivity.this, WatermarkProcessingService.class);
                wmServiceIntent.putExtra("watermarkInfo", wmInfo);
                wmServiceIntent.putExtra("pdfPageWatermarkInfo", pdfWmInfo);
                wmServiceIntent.putExtra("fromPdf",isPdf);
                startService(wmServiceIntent);
                showProgressDialog();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Exception");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getResources().getString(R.string.exception_thrown_main), true);
        } catch (Error er) {
            ErrorLogger.log(er, "Exception");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getResources().getString(R.string.exception_thrown_main), true);
        }
    }


    /**
     * Redraws the cross layout. The overlay is re-rendered first, then the transition picks the
     * variant: CROSS draws lines from the page corners, any other value from the edge midpoints.
     * duration acts as size percent and rotation as the angle; isRotatorAdded also attaches the
     * two-finger listener. Returns false after the low-quality notice when any bitmap is null.
     */
    private boolean applyCrossMode(boolean isRotatorAdded) {
        watermarkBitmap = createWatermarkBitmap(templateId, currentUri, true);

        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();

        float spacing = editInfo.getDuration();
        float rotation = editInfo.getRotation();
        int alphaProg = viewState.getStcOpacity();
        int hueProg = viewState.getStcHue();
        int colorVal = viewState.getStcColor();
        String colorType = viewState.getColorType();

        if (watermarkBitmap != null) {
            backgroundImage.setAlpha(1.0f);
            if ("CROSS".equals(editInfo.getTransition())) {
                Bitmap crossBitmap = buildCrossPreview(baseBitmap, watermarkBitmap, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
                if (crossBitmap != null) {
                    centerFrame.removeAllViews();
                    backgroundImage.setImageBitmap(crossBitmap);
                    if (isRotatorAdded) {
                        attachRotateListener();
                        watermarkEditor.isActive();
                    }
                } else {
                    showErrorDialog2();
                    return false;
                }
            } else {
                Bitmap tileBitmap = buildCrossWatermark(baseBitmap, watermarkBitmap, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
                if (tileBitmap != null) {
                    centerFrame.removeAllViews();
                    backgroundImage.setImageBitmap(tileBitmap);
                } else {
                    showErrorDialog2();
                    return false;
                }
            }
        } else {
            showErrorDialog2();
            return false;
        }
        return true;
    }

    /**
     * Switches the preview to the freestyle sticker. Clearing the background image removes a tile
     * or cross render, ensureOverlayView adds the sticker only when the frame is empty, and
     * dropping the canvas listener stops pinches meant for tile and cross. With isNewItem the
     * editor values are sent inside post, after the sticker is measured; otherwise the sticker
     * only loses its border.
     */
    private boolean switchToFreeMode(boolean isNewItem) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        Log.i("Watermark_Testing","Pos_X: "+editInfo.getOverlayStyle().getPosX()+" Pos_Y: "+editInfo.getOverlayStyle().getPosY()+" Width : "+editInfo.getOverlayStyle().getWidth()+" Height : "+editInfo.getOverlayStyle().getHeight());

        backgroundImage.setImageBitmap(null);
        ensureOverlayView(templateId,currentUri);
        canvasFrame.setOnTouchListener(null);

        StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
        if (isNewItem) {
            if(watermarkEditor != null) {
                stickerView.post(new Runnable() {
                    @Override
                    public void run() {

                        OverlayConfig viewState=new OverlayConfig();

                        viewState.setMode(LayoutStyle.FREESTYLE);
                        viewState.setLayer(editInfo.getOverlayStyle().getStcOpacity());
                        viewState.setStartX(getStyleIndex());
                        viewState.setStartY(editInfo.getOverlayStyle().getStcColor());
                        viewState.setWidth(editInfo.getOverlayStyle().getStcHue());
                        viewState.setVolume((int)editInfo.getOverlayStyle().getRotation());
                        // padding is the sticker border on both sides, 30 dp each. speed gives the
                        // editor its upper size bound as three content widths plus padding: at 3x
                        // density padding is 180, and a 300 px content width gives 1080.
                        int padding=DeviceUtils.dpToPx(AddWatermarkActivity.this, 30f)*2;
                        stickerView.setBorderVisibility(true);
                        stickerView.setEditMode(true);
                        viewState.setScale(Math.round(stickerView.getWidth()));
                        viewState.setIndex(editInfo.getStyle());
                        Log.i("Preset_Log switchToFreeMode"," position Preset Id: "+editInfo.getStyle());
                        viewState.setOpacity(padding);
                        int speed=Math.round(3f*stickerView.getMainWidth()+padding);

                        viewState.setSpeed(speed);

                        watermarkEditor.applyTool(viewState);
                        watermarkEditor.isActive();
                        Log.i("Watermark_Testing","Width : "+stickerView.getWidth()+" Height : "+stickerView.getHeight());
                    }
                });
            }
        }else{
            stickerView.setBorderVisibility(false);
        }
        return true;
    }

    /**
     * Tile counterpart of applyCrossMode, reading spacing, angle and textSize. The tile bitmap
     * carries no opacity, so it is set as the ImageView alpha: opacity 75 gives 0.75.
     */
    private boolean applyTileMode(boolean isRotatorAdded) {
        watermarkBitmap = createWatermarkBitmap(templateId, currentUri, true);

        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();

        float spacing = editInfo.getSpacing();
        float rotation = editInfo.getAngle();
        float textSize = editInfo.getTextSize();
        int alphaProg = viewState.getStcOpacity();
        Log.i("opacity_log"," "+alphaProg);
        int hueProg = viewState.getStcHue();
        int colorVal = viewState.getStcColor();
        Log.i("opacity_log"," "+colorVal);
        String colorType = viewState.getColorType();

        if (watermarkBitmap != null) {
            Bitmap tileBitmap = createTileBitmap(baseBitmap, watermarkBitmap, textSize, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
            if (tileBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(tileBitmap);
                backgroundImage.setAlpha(alphaProg / 100f);
                if (isRotatorAdded) {
                    attachRotateListener();
                    watermarkEditor.isActive();
                }
            } else {
                showErrorDialog2();
                return false;
            }
        } else {
            showErrorDialog2();
            return false;
        }
        return true;
    }

    /**
     * Stores colour, colour type, hue and opacity into the current overlay style. For photos and
     * for PDFs before apply getWatermarkInfo returns the stored object and the change lands
     * directly; after apply a PDF page may get a fresh copy, so it is written back with
     * saveWatermarkForPdf.
     */
    private void updateWatermarkStyle(int hueProg, int colorVal, String colorType, int alphaProg) {
        EditSettings tempInfo = getWatermarkInfo(currentIndex);

        ComponentInfo viewState = tempInfo.getOverlayStyle();
        viewState.setStcColor(colorVal);
        viewState.setColorType(colorType);
        viewState.setStcHue(hueProg);
        viewState.setStcOpacity(alphaProg);

        tempInfo.setOverlayStyle(viewState);
        if (isPdf && busy) {
            saveWatermarkForPdf(currentIndex, tempInfo);
        }
    }

    /**
     * Applies a colour from the palette or from the preview picker. The colour is made opaque and
     * paired with hue 1 and type white, so applyColorFilter tints the overlay flat with it. The
     * picked alpha becomes the opacity: an opaque colour gives a = 255, which differs from, say,
     * 75 and sets opacity 100; alpha 128 gives 50.
     */
    private void applyColorToWatermark(int colorVal, LayoutStyle itemType) {

        int a = Color.alpha(colorVal);
        int r = Color.red(colorVal);
        int g = Color.green(colorVal);
        int b = Color.blue(colorVal);
        int alpha = 255;
        int hueProg = 1;
        String colorType = "white";

        int finalColor = Color.argb(alpha, r, g, b);

        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();
        int alphaProg = viewState.getStcOpacity();


        // Colour 0 means none. finalColor then becomes 0 and a comes from the current opacity, so
        // opacity moves only by rounding: 75 gives a = 191, which maps back to 74.
        if (colorVal == 0) {
            alpha = a;
            finalColor = Color.argb(alpha, r, g, b);
            a = (int) ((alphaProg / 100f) * 255);
        }

        Log.i("color_argb",a +" opacity "+alphaProg+" r "+r+" g "+g+" b "+b+" pixel "+colorVal+" color "+finalColor);

        alphaProg = (alphaProg != a) ? (int) ((a / 255f) * 100) : alphaProg;

        Log.i("color_argb1",""+alphaProg);

        // Freestyle sets the colour on the sticker, tile re-renders and sets the view alpha, cross
        // re-renders with the opacity inside the bitmap.
        if (itemType == LayoutStyle.FREESTYLE) {
            View childView = centerFrame.getChildAt(0);
            if (childView instanceof StickerView) {
                StickerView stickerView = (StickerView) childView;
                stickerView.setHueProg(hueProg);
                stickerView.setColorType(colorType);
                stickerView.setColor(finalColor);
                stickerView.setAlphaProg(alphaProg);
            }
        } else if (itemType == LayoutStyle.TILE) {
            applyTileBitmap(editInfo.getTextSize(), editInfo.getSpacing(), editInfo.getAngle(),
                    alphaProg, hueProg, finalColor, colorType);
            if (backgroundImage != null) {
                Log.i("Opacity",""+alphaProg);
                backgroundImage.setAlpha(alphaProg / 100f);
            }
        } else if(itemType == LayoutStyle.CROSS) {
            applyCrossBitmap(editInfo.getTransition(), editInfo.getDuration(), editInfo.getRotation(), alphaProg, hueProg, finalColor, colorType);
        }

        watermarkEditor.setOpacity(alphaProg);
        watermarkEditor.setHue(hueProg);
        watermarkEditor.setSelectedColor(finalColor);

        updateWatermarkStyle(hueProg, finalColor, colorType, alphaProg);
    }

    /**
     * Creates the freestyle StickerView for the given canvas size and sizes the canvas frame to
     * match, so sticker and canvas coordinates agree. The delayed layout and invalidate one second
     * later redraw the sticker after the resized frame has been laid out.
     */
    private void addTileView(int width, int height, ComponentInfo viewState) {

        final StickerView stickerView = new StickerView(this);
        stickerView.setParentSize(width, height);
        stickerView.setStickerViewListener(this);
        stickerView.setDrawWithPath(false);
        stickerView.setComponentInfo(viewState,false,true);
        centerFrame.addView(stickerView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        canvasFrame.setLayoutParams(params);
        canvasFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.requestLayout();
                stickerView.postInvalidate();
            }
        }, 1000);

    }

    /**
     * Live cross preview used by sliders and gestures; nothing is stored. A null render keeps the
     * previous image. The view alpha goes back to 1 because the render already holds the opacity.
     */
    private void applyCrossBitmap(String layoutMode, float duration, float rotation, int alphaProg, int hueProg, int colorVal, String colorType) {
        Bitmap tempBitmap = null;

        if ("CROSS".equals(layoutMode)) {
            tempBitmap = buildCrossPreview(baseBitmap, watermarkBitmap, duration,
                    rotation, alphaProg, hueProg, colorVal, colorType);
        } else {
            tempBitmap = buildCrossWatermark(baseBitmap, watermarkBitmap, duration,
                    rotation, alphaProg, hueProg, colorVal, colorType);
        }

        if (tempBitmap != null) {
            centerFrame.removeAllViews();
            backgroundImage.setAlpha(1.0f);
            backgroundImage.setImageBitmap(tempBitmap);
        }
    }

    /**
     * Adds the freestyle sticker only when centerFrame is empty, mapping the stored rectangle from
     * original size onto baseBitmap's size.
     */
    private void ensureOverlayView(int templateId, Uri imageUri) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        if (centerFrame.getChildCount() == 0) {
            updateWatermarkRect(baseBitmap.getWidth(), baseBitmap.getHeight(), editInfo);
        }
    }

    /**
     * Writes page watermarkId's settings into exceptionList, replacing that page's entry or
     * appending a new one, and returns true only on append. It throws for photos and before apply,
     * which is why callers check isPdf and busy first. Example: with entries for pages 0 and 3,
     * saving page 3 replaces it and saving page 5 appends.
     */
    private boolean saveWatermarkForPdf(int watermarkId, EditSettings tempInfo) {
        boolean isItemAdded = false;

        if (isPdf && busy) {
            boolean isItemAvailable = false;
            for (int idx = 0; idx < exceptionList.size(); idx++) {
                PdfPageWatermarkInfo pdfInfo = (PdfPageWatermarkInfo) exceptionList.get(idx);
                if (pdfInfo.getPageIndex() == watermarkId) {
                    pdfInfo = new PdfPageWatermarkInfo(watermarkId, tempInfo);
                    exceptionList.set(idx, pdfInfo);
                    isItemAvailable = true;
                    break;
                }
            }

            if (!isItemAvailable) {
                PdfPageWatermarkInfo pdfInfo = new PdfPageWatermarkInfo(watermarkId, tempInfo);
                exceptionList.add(pdfInfo);
                isItemAdded = true;
            }
        } else
            throw new RuntimeException("You Cannot Call this function for Non PDF or in MainWM");

        return isItemAdded;
    }

    /**
     * Builds the two-finger gesture for tile and cross once and reattaches it to the canvas. A
     * second finger captures the base angle and size (angle and textSize for TILE, rotation and
     * duration otherwise) with the finger angle and distance; moves re-render and update the
     * editor, lifting a finger stores the values, and the last finger up clears the preset
     * selection if anything changed.
     */
    private void attachRotateListener() {

        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                private float startAngle;
                private float baseRotation;
                private float baseScale;
                private double startDistance = 0;
                private float rotationAngle = 0;
                private float scaleDiff = 0;
                EditSettings tempInfo = null;
                ComponentInfo viewState = null;
                private float rotation;
                private float scale;

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The first finger loads the settings the later events of this gesture
                            // work on.
                            tempInfo = getWatermarkInfo(currentIndex);
                            viewState = tempInfo.getOverlayStyle();
                            Log.i("TileOrCross", " ACTION_DOWN " + baseRotation + "  FinalRotation " + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            if (event.getPointerCount() == 2) {
                                if(tempInfo.getLayoutMode().equals("TILE")) {
                                    baseRotation = tempInfo.getAngle();
                                    baseScale = tempInfo.getTextSize();
                                } else {
                                    baseRotation = tempInfo.getRotation();
                                    baseScale = tempInfo.getDuration();
                                }
                                rotation = baseRotation;
                                scale = baseScale;
                                // start angle
                                startAngle = calculateRotationAngle(event);
                                // start distance
                                startDistance = distanceBetween(event.getX(0), event.getY(0),
                                        event.getX(1), event.getY(1));
                            }
                            Log.i("TileOrCross", " ACTION_POINTER_DOWN " + baseRotation + " , FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            if(tempInfo.getLayoutMode().equals("TILE")) {
                                tempInfo.setAngle(rotation);
                                tempInfo.setTextSize(scale);
                            } else {
                                tempInfo.setRotation((rotation));
                                tempInfo.setDuration((scale));
                            }

                            if (isPdf && busy) {
                                saveWatermarkForPdf(currentIndex, tempInfo);
                            }
                            Log.i("TileOrCross", " ACTION_POINTER_UP " + baseRotation + " , FinalRotation " + rotation + " PointerCount = " + event.getPointerCount());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (event.getPointerCount() == 2) {
                                float currentAngle = calculateRotationAngle(event);
                                rotationAngle = currentAngle - startAngle;
                                // Finger spread is turned into size points by dividing by half the
                                // preview width over 100. Example: a 1080 px preview gives 5.4, so
                                // spreading 54 px adds 10; the result is kept within 1 to 100.
                                scaleDiff = Math.round(distanceBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startDistance);
                                // The angle change is added to the base and snapped near right
                                // angles by normalizeAngle.
                                rotation = normalizeAngle(baseRotation + rotationAngle);
                                scale = Math.round(baseScale + (scaleDiff / ((displayScale / 2) / 100)));
                                scale = scale <= 0 ? 1 : scale > 100 ? 100 : scale;
                                Log.i("Rotationtouch", startAngle + " Rotation  before = " + currentAngle + "  /  " + rotationAngle);

                                if(tempInfo.getLayoutMode().equals("TILE")) {
                                    applyTileBitmap(scale, tempInfo.getSpacing(), rotation,
                                            viewState.getStcOpacity(), viewState.getStcHue(), viewState.getStcColor(), viewState.getColorType());
                                    watermarkEditor.setWidth(Math.round(rotation));
                                    watermarkEditor.setScaleProgress(Math.round(scale));
                                } else {
                                    Log.i("Pdf_Touch","Inside the Cross mode: ");
                                    applyCrossBitmap(tempInfo.getTransition(), scale, rotation,
                                            viewState.getStcOpacity(), viewState.getStcHue(), viewState.getStcColor(), viewState.getColorType());
                                    watermarkEditor.setWidth(Math.round(rotation));
                                    watermarkEditor.setScaleProgress(Math.round(scale));
                                }
                            }
                            Log.i("TileOrCross", " ACTION_MOVE " + baseRotation + "  FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_UP:
                            // A size or angle change clears the selected preset as style -1,
                            // mirrored in the editor by setHeight(-1); the values themselves were
                            // stored when the second finger lifted.
                            if (tempInfo.getLayoutMode().equals("TILE")) {
                                if (scaleDiff != 0 || rotationAngle != 0) {
                                    tempInfo.setStyle(-1);
                                    watermarkEditor.setHeight(-1);
                                }
                            } else {
                                if (scaleDiff != 0 || rotationAngle != 0) {
                                    tempInfo.setStyle(-1);
                                    watermarkEditor.setHeight(-1);
                                }
                            }

                            if (isPdf && busy && (scaleDiff != 0 || rotationAngle != 0)) {
                                saveWatermarkForPdf(currentIndex, tempInfo);
                            }
                            // Deltas are reset so a later one-finger touch does not count as a
                            // change.
                            scaleDiff = 0;
                            rotationAngle = 0;
                            Log.i("TileOrCross", " ACTION_UP , baseRotation = " + baseRotation + " FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                    }
                    return true;
                }
            };
        }
        canvasFrame.setOnTouchListener(touchListener);
    }

    /**
     * Like applyColorToWatermark, but takes hue and opacity as given and stores nothing;
     * resetOpacity and the hue slider use it.
     */
    private void applyColorToView(int colorVal, int hueProg, int alphaProg, String colorType, LayoutStyle itemType) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);
        if (itemType == LayoutStyle.FREESTYLE) {
            ((StickerView) centerFrame.getChildAt(0)).setColor(colorVal);
            ((StickerView) centerFrame.getChildAt(0)).setColorType(colorType);
            ((StickerView) centerFrame.getChildAt(0)).setHueProg(hueProg);
            ((StickerView) centerFrame.getChildAt(0)).setAlphaProg(alphaProg);
        } else if (itemType == LayoutStyle.TILE) {
            applyTileBitmap(editInfo.getTextSize(), editInfo.getSpacing(), editInfo.getAngle(),
                    alphaProg, hueProg, colorVal, colorType);
        } else if(itemType == LayoutStyle.CROSS) {
            applyCrossBitmap(editInfo.getTransition(), editInfo.getDuration(), editInfo.getRotation(),
                    alphaProg, hueProg, colorVal, colorType);
        }
    }

    /**
     * Live tile preview; a null render keeps the previous image. The view alpha carries alphaProg
     * because the tile bitmap has none.
     */
    private void applyTileBitmap(float scaleProgress, float spacing, float spreadProgress, int alphaProg, int hueProg, int selectedColor, String colorType) {
        Bitmap tileBitmap = createTileBitmap(baseBitmap, watermarkBitmap, scaleProgress,
                spacing, spreadProgress, alphaProg, hueProg, selectedColor, colorType);
        if (tileBitmap != null) {
            centerFrame.removeAllViews();
            backgroundImage.setImageBitmap(tileBitmap);
            backgroundImage.setAlpha(alphaProg / 100f);
        }
    }

    /**
     * Distance between two points: (0,0) and (30,40) give 50.
     */
    private double distanceBetween(float x1, float y1, float x2, float y2) {
        return Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
    }

    /**
     * Snapshots a view for colour picking. If ARGB_8888 fails with an Exception or an Error such
     * as running out of memory, it retries with ARGB_4444, which needs half the memory per pixel;
     * a failure there reaches the caller.
     */
    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        }catch (Exception | Error e){
            ErrorLogger.log(e, "Exception");
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        }finally {
            v.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Applies the overlay chosen in TemplatesActivity. Clearing bounds makes createWatermarkBitmap
     * trim afresh and record new bounds; delay and fadeOut keep the new overlay's pixel size for
     * later aspect fitting. The one caller passes templateId itself as tempId.
     */
    private void changeWatermark2(int tempId, Uri tempUri) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);
        String watermarkPath = null;

        editInfo.setBounds(null);
        editInfo.setOverlayUri(tempUri);
        editInfo.setKind(templateId);
        watermarkBitmap = createWatermarkBitmap(templateId, currentUri, true);
        if (watermarkBitmap != null) {
            editInfo.setDelay(watermarkBitmap.getWidth());
            editInfo.setFadeOut(watermarkBitmap.getHeight());
            if (tempUri != null) {
                // Picked images are resolved to a file path, with a second resolver tried for
                // Google Photos content when the first returns null.
                watermarkPath = ImageUtils2.getImagePathFromUri(this, tempUri, new ErrorLogger());
                if (watermarkPath == null) {
                    watermarkPath = ImageUtils2.getPathFromGooglePhotosUri2(this, tempUri, new ErrorLogger());
                }
                editInfo.getOverlayStyle().setStkrPath(watermarkPath);
                editInfo.getOverlayStyle().setTemplateId(tempId);
            }
            if (isPdf && busy) {
                saveWatermarkForPdf(currentIndex, editInfo);
            }
            if ("FREESTYLE".equals(editInfo.getLayoutMode())) {
                if (centerFrame.getChildCount() > 0) {
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    ComponentInfo viewState = stickerView.getComponentInfo(false);
                    float oldX = viewState.getPosX();
                    float oldY = viewState.getPosY();
                    float oldWidth = viewState.getWidth();
                    float oldHeight = viewState.getHeight();

                    float[] dimensions = JniUtils.getResizeDimensFloatJni(this, watermarkBitmap.getWidth(), watermarkBitmap.getHeight(), oldWidth, oldHeight);
                    float newWidth = dimensions[0];
                    float newHeight = dimensions[1];
                    // The new size keeps the old box centre: an old 400 wide box at x 100 with a
                    // new width of 300 moves to x 150.
                    float newX = oldX + ((oldWidth - newWidth) / 2);
                    float newY = oldY + ((oldHeight - newHeight) / 2);

                    viewState.setPosX(newX);
                    viewState.setPosY(newY);
                    viewState.setWidth(Math.round(newWidth));
                    viewState.setHeight(Math.round(newHeight));
                    viewState.setTemplateId(tempId);
                    viewState.setStkrPath(watermarkPath);
                    stickerView.setDrawWithPath(false);
                    stickerView.setComponentInfo(viewState, true, false);
                    // After layout, onTouchUp writes the new geometry back through
                    // updateWatermarkPreset, and it clears the preset selection when the sticker
                    // position differs from the last touch-down position.
                    centerFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            StickerView child = (StickerView) centerFrame.getChildAt(0);
                            if (child != null) {
                                onTouchUp(child);
                            }
                            Log.i("Watermark_Testing","Width : "+child.getWidth()+" Height : "+child.getHeight());
                        }
                    });
                }
            } else if ("TILE".equals(editInfo.getLayoutMode())) {
                applyTileMode(true);
            } else if ("CROSS".equals(editInfo.getLayoutMode())) {
                applyCrossMode(true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_unable_get_bitmap), Toast.LENGTH_SHORT).show();
            ErrorLogger.log(new RuntimeException("Generated Bitmap is null at change watermark AddWatermarkActivity"), "Generated Bitmap is null at change watermark (Method: private void changeWatermark(int tempId, Uri tempUri))");
        }
    }

    /**
     * Informational dialog that createTileBitmap opens when tiles become very small.
     */
    private void showInfoDialog() {

        final Dialog infoDialog = new Dialog(this, R.style.dialog_tran);
        infoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_newscreen);
        infoDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView infoText = infoDialog.findViewById(R.id.et_msg);
        TextView infoTitle = infoDialog.findViewById(R.id.txtDialogTitle);
        TextView closeButton = infoDialog.findViewById(R.id.btnCancel);
        infoTitle.setText(R.string.info_title_text);
        infoText.setText(R.string.info_text);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * Back-navigation handler reached through refreshWatermark. A template id with no stored
     * template shows the exit dialog. Otherwise the survey panel takes the exit dialog's place
     * only for photos, when no image feedback was submitted, on a fresh install, and when the
     * overlay is a picked image or a USER template.
     */
    private void initWatermark() {

        TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create(this);
        Template template = dbHelper.getTemplateById(templateId);
        if (template == null) {
            showExitDialog();
            return;
        }
        String userTemplate = template.getType();
        boolean shouldSubmitFeedback = false;

        if (!activityHelper.isImageFeedbackSubmitted() && !isPdf) {
            if (currentUri != null || userTemplate.equals("USER")) {
                if (activityHelper.isFreshInstall()) {
                    shouldSubmitFeedback = true;
                }
            }
        }

        if (shouldSubmitFeedback) {
            addComposePanel(activityHelper);
        } else {
            showExitDialog();
        }
    }

    /**
     * Resets the colour to none with hue 1 and type colored, keeping the opacity; canHandle calls
     * it, including from onActivityResult before an overlay change.
     */
    private void resetOpacity(LayoutStyle itemType) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        ComponentInfo viewState = createWatermarkState(editInfo);

        int colorVal = 0;
        int alphaProg = viewState.getStcOpacity();
        int hueProg = 1;
        String colorType = "colored";

        applyColorToView(colorVal, hueProg, alphaProg, colorType, itemType);

        watermarkEditor.setHue(hueProg);
        watermarkEditor.setSelectedColor(colorVal);

        updateWatermarkStyle(hueProg, colorVal, colorType, alphaProg);
    }

    /**
     * Builds the first settings entry at index 0. The original size comes from the PDF page or
     * from the photo with EXIF orientation; a missing size or overlay ends the screen through a
     * message. Photos start as freestyle at opacity 75, PDFs as tile at opacity 50. Success starts
     * LoadImageTask, which decodes and draws.
     */
    private void placeWatermark(int kind, Uri uri) {
        this.watermarkList = new ArrayList<>();
        this.watermarkList.add(new EditSettings());
        
        int[] dimensions;
        if (this.isPdf) {
            if (this.pdfRenderer == null && this.imageUris != null && this.imageUris.size() > 0) {
                this.pdfRenderer = this.openPdfRenderer((Uri) this.imageUris.get(0));
            }
            if (this.pdfRenderer != null) {
                PdfRenderer.Page page = this.pdfRenderer.openPage(this.currentIndex);
                dimensions = new int[]{page.getWidth(), page.getHeight()};
                page.close();
            } else {
                ErrorLogger.logException(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                dimensions = null;
            }
        } else {
            dimensions = ImageUtils2.getImageDimensionsWithExif2(this, (Uri) this.imageUris.get(this.currentIndex), new ErrorLogger());
        }

        if (dimensions != null) {
            int refWidth = dimensions[0];
            if (refWidth > 0) {
                int refHeight = dimensions[1];
                if (refHeight > 0) {
                    Log.i("refWidth", refWidth + " height " + refHeight);
                    Bitmap bitmap = this.createWatermarkBitmap(kind, uri, true);
                    if (bitmap != null) {
                        Log.i("ImageWidth_WmarkWidth", bitmap.getWidth() + " height " + bitmap.getHeight());
                        ((EditSettings) this.watermarkList.get(this.currentIndex)).setDelay(bitmap.getWidth());
                        ((EditSettings) this.watermarkList.get(this.currentIndex)).setFadeOut(bitmap.getHeight());
                        // The returned pair is halved for the starting sticker, which is centred.
                        // Example: a 4000 by 3000 image and a result of 2000 by 1000 give a 1000
                        // by 500 box at (1500, 1250), centred on (2000, 1500).
                        float[] values = JniUtils.getResizeDimensFloatJni(this, (float) bitmap.getWidth(), (float) bitmap.getHeight(), (float) refWidth, (float) refHeight);
                        Log.i("ImageWidth_WmresizeW", values[0] + " height " + values[1]);
                        float halfWidth = values[0] / 2.0f;
                        float halfHeight = values[1] / 2.0f;
                        float offsetX = ((EditSettings) this.watermarkList.get(this.currentIndex)).getOffsetX();
                        float offsetY = ((EditSettings) this.watermarkList.get(this.currentIndex)).getOffsetY();
                        int opacity = this.isPdf ? 50 : 75;
                        String watermarkMode = this.isPdf ? "TILE" : "FREESTYLE";
                        RectF bounds = ((EditSettings) this.watermarkList.get(this.currentIndex)).getBounds();

                        ComponentInfo info = new ComponentInfo();
                        if (uri != null) {
                            String imagePath = ImageUtils2.getImagePathFromUri(this, uri, new ErrorLogger());
                            info.setStkrPath(imagePath == null ? ImageUtils2.getPathFromGooglePhotosUri2(this, uri, new ErrorLogger()) : imagePath);
                        }
                        info.setTemplateId(this.templateId);
                        info.setPosX((float) refWidth / 2.0f - halfWidth / 2.0f);
                        info.setPosY((float) refHeight / 2.0f - halfHeight / 2.0f);
                        info.setWidth(Math.round(halfWidth));
                        info.setHeight(Math.round(halfHeight));
                        info.setRotation(0.0f);
                        info.setResId("0");
                        info.setType("WATERMARK");
                        info.setFieldTwo("0,0");
                        info.setXRotateProgress(45);
                        info.setYRotateProgress(45);
                        info.setZRotateProgress(180);
                        info.setStcScale(10);
                        info.setColorType("colored");
                        info.setStcOpacity(opacity);
                        info.setStcColor(0);
                        info.setStcHue(1);
                        info.setOrder(1);

                        int infoWidth = info.getWidth();
                        int infoHeight = info.getHeight();
                        int gridIndex = JniUtils.getCurrentGridJni(this, (int) (info.getPosX() + infoWidth / 2.0f), (int) (info.getPosY() + infoHeight / 2.0f), refWidth, refHeight);
                        // Scales 12 px per 1080 px to the preview width: 1080 gives 12, 720 gives
                        // 8.
                        float singleLineHeight = this.displayScale * 12.0f / 1080.0f;
                        // The remaining arguments are fixed tile and cross starting values, the
                        // line height, -1 in the style slot meaning no preset, and the overlay's
                        // pixel size, in the same order InstructionTask uses.
                        EditSettings watermarkInfo = new EditSettings(this.templateId, refWidth, refHeight, gridIndex, (Uri) this.imageUris.get(this.currentIndex), uri, info, watermarkMode, "CROSS", 50.0f, 135.0f, 5.0f, 50.0f, 180.0f, offsetX, offsetY, bounds, singleLineHeight, -1, bitmap.getWidth(), bitmap.getHeight());
                        this.watermarkList.set(this.currentIndex, watermarkInfo);
                        this.processingTask = new LoadImageTask(true);
                        this.processingTask.execute(new String[0]);
                        return;
                    }
                    this.showMessageDialog(this.getResources().getString(R.string.media_not_loaded), true);
                    ErrorLogger.logException(new Exception("Bitmap is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity.class(387)"), "Exception");
                    return;
                }
            }
        }

        this.showMessageDialog(this.getResources().getString(R.string.media_not_loaded), true);
    }

    /**
     * Cross render with lines from the edge midpoints. The overlay is resized into a square of the
     * shorter side, rotated about its centre, scaled by scale/100 and moved so its centre sits on
     * the page centre. Callers pass opacity, hue, colour and colour type in the last four slots;
     * they feed the paint alpha and applyColorFilter. Any Exception or Error returns null.
     */
    private Bitmap buildCrossWatermark(Bitmap bitmap, Bitmap watermark, float scale, float progress, float transparency, int hueIndex, int delayProgress, String styleType) {
        try {
            float resizeWidth;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                resizeWidth = bitmap.getWidth();
            } else {
                resizeWidth = bitmap.getHeight();
            }
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, (int) resizeWidth, (int) resizeWidth);
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int resizedWidth = resized.getWidth();
            int resizedHeight = resized.getHeight();
            float centerX = width / 2;
            float centerY = height / 2;
            float pivotX = resizedWidth / 2;
            float pivotY = resizedHeight / 2;
            float scaleFactor = scale / 100.0f;
            float rotation = JniUtils.getRealRotationJni(this, Math.round(progress));
            matrix.preRotate(rotation, pivotX, pivotY);
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            matrix.postTranslate(centerX - pivotX, centerY - pivotY);
            // Opacity percent to 0-255: 50 gives 127, and the lines use 75 percent of that, 95.
            int alpha = (int) (transparency / 100.0f * 255.0f);
            Paint paint = new Paint();
            paint.setColor(this.getResources().getColor(R.color.whiteTrans));
            // Line width is 12 px per 1080 px of page width. setAlpha stores it in original
            // pixels: a 1080 wide preview of a 4320 wide original gives stroke 12 and stored 48.
            float strokeWidth = 12.0f * (float) width / 1080.0f;
            paint.setStrokeWidth(strokeWidth);
            EditSettings watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            watermarkInfo.setAlpha(strokeWidth * (watermarkInfo.getIndex() / (float) width));
            if (this.isPdf && this.busy) {
                this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
            }
            int lineAlpha = (int) (alpha * 0.75);
            paint.setAlpha(lineAlpha);
            paint.setAntiAlias(true);
            Log.i("CrossAlpha", "TransProgres = " + alpha + " , Line Aplha = " + lineAlpha);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAlpha(alpha);
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, styleType, delayProgress, hueIndex);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            // Line ends are computed on the scaled box before rotation.
            float scaledWidth = resizedWidth * scaleFactor;
            float scaledHeight = resizedHeight * scaleFactor;
            float halfScaledWidth = scaledWidth / 2.0f;
            float halfScaledHeight = scaledHeight / 2.0f;
            float left = centerX - halfScaledWidth;
            float top = centerY - halfScaledHeight;
            // Lines from the middle of each edge to the middle of the watermark's facing side
            canvas.drawLine((float) (width / 2), 0.0f, halfScaledWidth + left, top, paint);
            canvas.drawLine((float) width, (float) (height / 2), scaledWidth + left, halfScaledHeight + top, paint);
            canvas.drawLine((float) (width / 2), (float) height, halfScaledWidth + left, scaledHeight + top, paint);
            canvas.drawLine(0.0f, (float) (height / 2), left, halfScaledHeight + top, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    /**
     * Same transform and paints as buildCrossWatermark; only the guide lines differ, running from
     * each page corner. Used when the transition is CROSS.
     */
    private Bitmap buildCrossPreview(Bitmap bitmap, Bitmap watermark, float scale, float progress, float transparency, int hueIndex, int delayProgress, String styleType) {
        try {
            float resizeWidth;
            if (bitmap.getWidth() < bitmap.getHeight()) {
                resizeWidth = bitmap.getWidth();
            } else {
                resizeWidth = bitmap.getHeight();
            }
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, (int) resizeWidth, (int) resizeWidth);
            Log.d("cross_preview", " width " + resized.getWidth() + " height " + resized.getHeight());
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int resizedWidth = resized.getWidth();
            int resizedHeight = resized.getHeight();
            float centerX = width / 2;
            float centerY = height / 2;
            float pivotX = resizedWidth / 2;
            float pivotY = resizedHeight / 2;
            float rotation = JniUtils.getRealRotationJni(this, Math.round(progress));
            float scaleFactor = scale / 100.0f;
            matrix.preRotate(rotation, pivotX, pivotY);
            matrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            matrix.postTranslate(centerX - pivotX, centerY - pivotY);
            int alpha = (int) (transparency / 100.0f * 255.0f);
            Paint paint = new Paint();
            float strokeWidth = 12.0f * (float) width / 1080.0f;
            paint.setColor(this.getResources().getColor(R.color.whiteTrans));
            paint.setStrokeWidth(strokeWidth);
            EditSettings watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            watermarkInfo.setAlpha(strokeWidth * (watermarkInfo.getIndex() / (float) width));
            if (this.isPdf && this.busy) {
                this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
            }
            int lineAlpha = (int) (alpha * 0.75);
            paint.setAlpha(lineAlpha);
            paint.setAntiAlias(true);
            Log.i("CrossAlpha", "TransProgres = " + alpha + " , Line Aplha = " + lineAlpha);
            Paint bitmapPaint = new Paint();
            bitmapPaint.setAlpha(alpha);
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, styleType, delayProgress, hueIndex);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            float scaledWidth = (float) resizedWidth * scaleFactor;
            float scaledHeight = (float) resizedHeight * scaleFactor;
            Log.d("cross_preview2", " width " + scaledWidth + " height " + scaledHeight);
            float left = centerX - scaledWidth / 2.0f;
            float top = centerY - scaledHeight / 2.0f;
            // Lines from each corner to the watermark's matching corner
            canvas.drawLine(0.0f, 0.0f, left, top, paint);
            canvas.drawLine((float) width, 0.0f, left + scaledWidth, top, paint);
            canvas.drawLine((float) width, (float) height, left + scaledWidth, top + scaledHeight, paint);
            canvas.drawLine(0.0f, (float) height, left, top + scaledHeight, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    /**
     * Shown when the PDF cannot be opened; OK goes through onBackPressed.
     */
    private void showPdfError() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        // requestFeature has to be called before setContentView or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pdf_error);
        Window window = dialog.getWindow();
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        window.setLayout(width, height);
        TextView textView = (TextView) dialog.findViewById(R.id.pdf_error_text);
        View view = (TextView) dialog.findViewById(R.id.pdf_error_ok);
        textView.setText(R.string.pdf_open_error);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                dialog.dismiss();
                AddWatermarkActivity.this.onBackPressed();
            }
        });
        dialog.show();
    }

    /**
     * Renders the overlay and trims its transparent margin. A uri overlay is decoded within the
     * preview size; a template is drawn square by PosterRenderer at lastScale, or larger when the
     * stored settings belong to the same template. Saved bounds crop the source and skip trimming.
     * The first render for an entry (bounds null) stores the kept percentage and trim bounds.
     * Failures are logged and return what was built, null before the trim step.
     */
    private Bitmap createWatermarkBitmap(int kind, Uri uri, boolean trimDefault) {
        Bitmap bitmap = null;
        try {
            EditSettings watermarkInfo = this.getWatermarkInfo(this.currentIndex);
            boolean trim = true;
            Bitmap sourceBitmap;
            float sourceWidth;
            float sourceHeight;
            if (uri != null) {
                sourceBitmap = ImageUtils2.getBitmapFromUri2(this, uri, this.displayScale, this.offsetY, new ErrorLogger());
                if (sourceBitmap != null) {
                    sourceWidth = sourceBitmap.getWidth();
                    sourceHeight = sourceBitmap.getHeight();
                    if (watermarkInfo.getBounds() != null) {
                        RectF rectF = watermarkInfo.getBounds();
                        float[] optimizedRect = JniUtils.getOptimizedRectJni(this, rectF.left, rectF.top, rectF.right, rectF.bottom, sourceWidth, sourceHeight);
                        RectF cropRect = new RectF();
                        cropRect.left = optimizedRect[0];
                        cropRect.top = optimizedRect[1];
                        cropRect.right = optimizedRect[2];
                        cropRect.bottom = optimizedRect[3];
                        sourceBitmap = Bitmap.createBitmap(sourceBitmap, (int) optimizedRect[0], (int) optimizedRect[1], (int) optimizedRect[2], (int) optimizedRect[3]);
                        trim = false;
                    } else {
                        trim = trimDefault;
                    }
                } else {
                    sourceWidth = 0.0f;
                    trim = trimDefault;
                    sourceHeight = 0.0f;
                }
            } else {
                PosterRenderer posterRenderer;
                if (watermarkInfo.getOverlayStyle() != null && kind == watermarkInfo.getKind()) {
                    float styleWidth = watermarkInfo.getOverlayStyle().getWidth();
                    float styleHeight = watermarkInfo.getOverlayStyle().getHeight();
                    float offsetX = watermarkInfo.getOffsetX();
                    float offsetY = watermarkInfo.getOffsetY();
                    float optimizedSize = JniUtils.getOptimizedWmDimensionFreeStyle(this, watermarkInfo.getIndex(), watermarkInfo.getColorIndex(), this.baseBitmap.getWidth(), this.baseBitmap.getHeight(), styleWidth, styleHeight, offsetX, offsetY, this.displayScale);
                    // At least lastScale, so a stored layout never renders below that size.
                    sourceWidth = Math.max(this.lastScale, optimizedSize);
                    RectF rectF = watermarkInfo.getBounds();
                    RectF cropRect;
                    if (rectF != null) {
                        float[] optimizedRect = JniUtils.getOptimizedRectJni(this, rectF.left, rectF.top, rectF.right, rectF.bottom, sourceWidth, sourceWidth);
                        cropRect = new RectF();
                        cropRect.left = optimizedRect[0];
                        cropRect.top = optimizedRect[1];
                        cropRect.right = optimizedRect[2];
                        cropRect.bottom = optimizedRect[3];
                    } else {
                        cropRect = null;
                    }
                    posterRenderer = new PosterRenderer(this, sourceWidth, sourceWidth, null, false, 160, cropRect, cropRect == null);
                    if (rectF != null) {
                        trim = false;
                    }
                } else {
                    posterRenderer = new PosterRenderer(this, this.lastScale, this.lastScale, null, false, 160, null, true);
                    sourceWidth = this.lastScale;
                }
                sourceHeight = sourceWidth;
                sourceBitmap = posterRenderer.renderTemplate(kind);
            }
            new RectF();
            RectF trimBounds = new RectF();
            if (sourceBitmap != null) {
                if (trim) {
                    RectF area = ImageUtils.getNonTransparentArea(sourceBitmap);
                    // Trim bounds are fractions of the source: an opaque area starting at x 500 of
                    // 2000 gives left 0.25.
                    trimBounds.left = area.left / sourceWidth;
                    trimBounds.top = area.top / sourceHeight;
                    trimBounds.right = area.right / sourceWidth;
                    trimBounds.bottom = area.bottom / sourceHeight;
                    bitmap = Bitmap.createBitmap(sourceBitmap, (int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                } else {
                    bitmap = sourceBitmap;
                }
            }
            // Percent of the source kept: a 1000 px result from a 2000 px source gives 50.
            float widthPercent = (float) bitmap.getWidth() / sourceBitmap.getWidth() * 100.0f;
            float heightPercent = (float) bitmap.getHeight() / sourceBitmap.getHeight() * 100.0f;
            if (watermarkInfo.getBounds() == null) {
                watermarkInfo.setOffsetX(widthPercent);
                watermarkInfo.setOffsetY(heightPercent);
                watermarkInfo.setBounds(trimBounds);
                if (this.isPdf && this.busy) {
                    this.saveWatermarkForPdf(this.currentIndex, watermarkInfo);
                }
            }
            return bitmap;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return bitmap;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return bitmap;
        }
    }

    /**
     * Hex text of the RGB part; the mask keeps the low 24 bits and drops alpha, so any alpha
     * prints the same six digits.
     */
    private String colorToHex(ColorStyle colorStyle) {
        return String.format("#%06X", 16777215 & colorStyle.getStyleHue());
    }

    /**
     * Classifies the current colour for presets and the editor: 2 when a colour is set, else 0 for
     * hue 1 to 5 and 1 for other hues. It reads stcColor as the colour and stcHue as the hue.
     * Example: placeWatermark's defaults, colour 0 and hue 1, give 0.
     */
    private int getStyleIndex() {
        EditSettings watermarkInfo = this.getWatermarkInfo(this.currentIndex);
        int hueProgress = watermarkInfo.getOverlayStyle().getStcColor();
        int delay = watermarkInfo.getOverlayStyle().getStcHue();
        if (hueProgress == 0) {
            if (delay >= 1 && delay <= 5) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Opens the PDF read-only. PdfRenderer takes ownership of the descriptor and closes it with
     * itself; on other failures the descriptor is closed here. Both failure paths show the error
     * dialog and return null.
     */
    private PdfRenderer openPdfRenderer(Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = this.getContentResolver().openFileDescriptor(uri, "r");
            return new PdfRenderer(parcelFileDescriptor);
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
            new ErrorLogger().logException(fileNotFoundException, "Exception");
            this.showErrorDialog();
            return null;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            new ErrorLogger().logException(exception, "Exception");
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            this.showErrorDialog();
            return null;
        }
    }

    /**
     * Rounded percentage text: 270 of 1080 gives 25 %.
     */
    private String formatPercent(float value, float total) {
        return Math.round(value / total * 100.0f) + " %";
    }

    /**
     * Tile render. A cell holds the overlay sized to sizePercent of the shorter side and shrunk by
     * densityProgress/10, the rest is gap; a BitmapShader repeats the cell over a rectangle grown
     * to the image diagonal, so rotation about the centre leaves no empty corners. Callers pass
     * size, density, rotation, opacity, hue, colour and type; opacity is left to the view alpha.
     */
    private Bitmap createTileBitmap(Bitmap bitmap, Bitmap watermark, float sizePercent, float densityProgress, float rotation, float delay, int hueIndex, int delayProgress, String overlayType) {
        try {
            Matrix matrix;
            // Tiles are sized on the picture's shorter side, as the saved photo's are.
            int avgSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            matrix = new Matrix();
            // Example: a 1080 by 1920 image has diagonal 2202, so padX is 561 and padY 141.
            int diagonal = (int) Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight());
            int padY = (diagonal - bitmap.getHeight()) / 2;
            int padX = (diagonal - bitmap.getWidth()) / 2;
            // Covers the whole bitmap after rotation around its centre
            Rect rect = new Rect(-padX, -padY, bitmap.getWidth() + padX, bitmap.getHeight() + padY);
            Paint paint = new Paint();
            Paint bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
            this.applyColorFilter(bitmapPaint, overlayType, delayProgress, hueIndex);
            float sizeRatio = sizePercent / 100.0f;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            float averageSize = avgSize;
            // Example: sizePercent 20 on 1080 by 1920 gives tileSize 216.
            int tileSize = (int) (sizeRatio * averageSize);
            Bitmap resized = ImageUtils.resizeBitmap(this, watermark, tileSize, tileSize);
            Log.e("tile_bit", " width  " + resized.getWidth() + " h " + resized.getHeight());
            Log.d("TILE", " make bitmap   " + densityProgress);
            // Density 5 gives margin 0.5: a 216 square overlay gets a 108 gap and a 216 by 216
            // cell, and scaling about the cell centre draws the overlay at half size in the
            // middle.
            float margin = densityProgress / 10.0f;
            float remaining = 1.0f - margin;
            float gap = Math.max(resized.getWidth() * remaining, resized.getHeight() * remaining);
            // The drawn size converted back through resizeRatio, under 10, opens the info dialog
            // once while canGoBack is true.
            if (sizeRatio * margin * averageSize / this.resizeRatio < 10.0f && this.canGoBack) {
                this.showInfoDialog();
                this.canGoBack = false;
            }
            float tileWidth = (float) resized.getWidth() * margin + gap;
            float tileHeight = (float) resized.getHeight() * margin + gap;
            Log.e("tile_bit1", " width  " + tileWidth + " h " + tileHeight);
            Bitmap tile = Bitmap.createBitmap((int) tileWidth, (int) tileHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tile);
            Log.d("TILE", " margin   " + margin);
            matrix.postScale(margin, margin, (float) tile.getWidth() / 2.0f, (float) tile.getHeight() / 2.0f);
            canvas.drawBitmap(resized, matrix, bitmapPaint);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            paint.setFilterBitmap(true);
            canvas = new Canvas(result);
            canvas.rotate(JniUtils.getRealRotationJni(this, Math.round(rotation)), (float) bitmap.getWidth() / 2.0f, (float) bitmap.getHeight() / 2.0f);
            canvas.drawRect(rect, paint);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.logException(exception, "Exception");
            return null;
        }
        catch (Error error) {
            error.printStackTrace();
            ErrorLogger.logException(error, "Exception");
            return null;
        }
    }

    /**
     * Central lookup for the settings being edited. Photos use their own entry. PDFs before apply
     * share entry 0 across pages. After apply a page with a saved entry gets that entry, and any
     * other page gets a new copy of entry 0, whose edits persist only once saveWatermarkForPdf
     * stores it. Returns null while watermarkList is null.
     */
    private EditSettings getWatermarkInfo(int index) {
        EditSettings watermarkInfo = null;
        if (this.watermarkList != null) {
            EditSettings pageInfo = null;
            if (this.isPdf) {
                if (this.busy) {
                    boolean found = false;
                    for (int i = 0; i < this.exceptionList.size(); ++i) {
                        if (((PdfPageWatermarkInfo) this.exceptionList.get(i)).getPageIndex() != index) continue;
                        pageInfo = ((PdfPageWatermarkInfo) this.exceptionList.get(i)).getWatermarkInfo();
                        found = true;
                        break;
                    }
                    watermarkInfo = found ? pageInfo : new EditSettings((EditSettings) this.watermarkList.get(0));
                    return watermarkInfo;
                }
                return (EditSettings) this.watermarkList.get(0);
            }
            return (EditSettings) this.watermarkList.get(index);
        }
        return watermarkInfo;
    }

    /**
     * Used when editing or colour picking starts; updateNavigationButtons shows the debug tag
     * again.
     */
    private void hideControls() {
        // These controls also give up their layout space.
        this.findViewById(R.id.debug_tag).setVisibility(View.GONE);
        this.findViewById(R.id.edit_control_a).setVisibility(View.GONE);
        this.findViewById(R.id.edit_control_b).setVisibility(View.GONE);
        this.nextButton.setVisibility(View.GONE);
        this.previousButton.setVisibility(View.GONE);
    }

    private boolean hasNotificationPermission() {
        return PermissionHelper.hasPermission(this, PermissionHelper.MediaType.NOTIFICATION);
    }

    /**
     * Result of the notification permission request, also called directly when the permission is
     * held or not needed. With permission and a running service the service is asked to show its
     * notification; the screen then leaves through openMainAndFinish either way.
     */
    private void startServiceIfNeeded(Boolean notify) {
        if (notify.booleanValue() && this.isServiceRunning(WatermarkProcessingService.class)) {
            Intent intent = new Intent(this, WatermarkProcessingService.class);
            intent.putExtra("Notification", true);
            this.startService(intent);
        }
        this.openMainAndFinish();
    }

    /**
     * Leaves to MainActivity only while saving still runs; the flags reuse an existing
     * MainActivity and clear activities above it, and the progress extra is set. If the service
     * has stopped the screen stays.
     */
    private void openMainAndFinish() {
        if (!this.isServiceRunning(WatermarkProcessingService.class)) {
            return;
        }
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("progress", true);
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(0, R.anim.push_out_right2);
    }

    // Snaps angles within 5 degrees of a right angle to that angle
    private float normalizeAngle(float angle) {
        // Negatives are shifted up once: -30 becomes 330. Then 3 snaps to 0, 92 to 90, 357 to 360,
        // and 360 itself is kept.
        if (angle < 0.0f) {
            angle += 360.0f;
        }
        float normalized = angle == 360.0f ? angle : (angle %= 360.0f);
        return normalized <= 5.0f ? 0.0f : (normalized >= 85.0f && normalized <= 95.0f ? 90.0f : (normalized >= 175.0f && normalized <= 185.0f ? 180.0f : (normalized >= 265.0f && normalized <= 275.0f ? 270.0f : (normalized >= 355.0f ? 360.0f : normalized))));
    }

    // Rescales the freestyle sticker to a new preview size; its 30dp border keeps its size.
    private void fitWatermarkToView(float targetW, float targetH) {
        if (this.centerFrame.getChildCount() <= 0) {
            return;
        }
        final StickerView watermark = (StickerView) this.centerFrame.getChildAt(0);
        float currentW = watermark.getMainWidth();
        float currentH = watermark.getMainHeight();
        Log.i("Positions_Old", currentW + " height " + currentH);
        float scaleX = targetW / currentW;
        float scaleY = targetH / currentH;
        watermark.getComponentInfo(false);
        int borderPx = DeviceUtils.dpToPx(this, 30.0f);
        // Position scales with the border added, then loses it again, so the content corner moves
        // by the scale: x 100 with a 90 px border and scale 2 becomes (190 × 2) − 90 = 290.
        float newX = (watermark.getX() + borderPx) * scaleX;
        float newY = (watermark.getY() + borderPx) * scaleY;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((StickerView) this.centerFrame.getChildAt(0)).getLayoutParams();
        float oldWidth = params.width;
        float oldHeight = params.height;
        float scaledContentWidth = oldWidth - (borderPx * 2);
        final float finalWidth = (scaledContentWidth * scaleX) + (borderPx * 2);
        // Height drops the border before scaling and regains it when set, as width does.
        float finalHeight = (oldHeight - (borderPx * 2)) * scaleY;
        watermark.setX(newX - borderPx);
        watermark.setY(newY - borderPx);
        params.width = Math.round(finalWidth);
        params.height = Math.round(finalHeight + (borderPx * 2));
        watermark.setLayoutParams(params);
        watermark.setParentSize(targetW, targetH);
        final EditSettings settings = getWatermarkInfo(this.currentIndex);
        // The editor gets the new sizes after layout; targetW takes the place of the content width
        // in the upper size bound.
        if (this.watermarkEditor != null) {
            watermark.post(() -> {
                OverlayConfig cfg = new OverlayConfig();
                cfg.setMode(LayoutStyle.FREESTYLE);
                cfg.setLayer(settings.getOverlayStyle().getStcOpacity());
                cfg.setStartX(AddWatermarkActivity.this.getStyleIndex());
                cfg.setStartY(settings.getOverlayStyle().getStcColor());
                cfg.setWidth(settings.getOverlayStyle().getStcHue());
                cfg.setVolume((int) settings.getOverlayStyle().getRotation());
                float newBorder = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30.0f) * 2;
                cfg.setScale(Math.round(finalWidth));
                cfg.setIndex(settings.getStyle());
                cfg.setOpacity(newBorder);
                cfg.setSpeed(Math.round((targetW * 3.0f) + newBorder));
                AddWatermarkActivity.this.watermarkEditor.applyTool(cfg);
            });
        }
    }

    // Maps the sticker rectangle from the canvas size back to the preset's original size.
    private void updateWatermarkPreset(int canvasW, int canvasH, ComponentInfo currentInfo) {
        EditSettings settings = getWatermarkInfo(this.currentIndex);
        // index and colorIndex hold the original width and height. Example: a 540 by 960 canvas
        // for a 1080 by 1920 original doubles everything, so x 100 and width 150 become 200 and
        // 300. The grid cell is recomputed from the new centre. currentInfo is changed and stored,
        // so callers pass a copy.
        float originalW = settings.getIndex();
        float originalH = settings.getColorIndex();
        float originalX = currentInfo.getPosX();
        float offset = 0;
        float yOffset = currentInfo.getPosY() - offset;
        int overlayW = currentInfo.getWidth();
        int overlayH = currentInfo.getHeight();
        float scaleX = originalW / canvasW;
        float scaleY = originalH / canvasH;
        float offset2 = 0;
        currentInfo.setPosX(((originalX - offset) * scaleX) + offset);
        currentInfo.setPosY((yOffset * scaleY) + offset);
        currentInfo.setWidth(Math.round((overlayW * scaleX) - offset2));
        currentInfo.setHeight(Math.round((overlayH * scaleY) - offset2));
        int overlayW1 = currentInfo.getWidth();
        int overlayH1 = currentInfo.getHeight();
        int midX = (int) (currentInfo.getPosX() + (overlayW1 / 2));
        int midY = (int) (currentInfo.getPosY() + (overlayH1 / 2));
        int gridW = (int) originalW;
        int gridH = (int) originalH;
        int gridCount = JniUtils.getCurrentGridJni(this, midX, midY, gridW, gridH);
        settings.setKind(this.templateId);
        settings.setIndex(gridW);
        settings.setColorIndex(gridH);
        settings.setOverlayStyle(currentInfo);
        settings.setCount(gridCount);
        if (this.isPdf && this.busy) {
            saveWatermarkForPdf(this.currentIndex, settings);
        }
    }

    // Maps the preset's stored rectangle onto the given canvas size.
    private void updateWatermarkRect(int canvasW, int canvasH, EditSettings settings) {
        // The inverse mapping on a copy, so the stored rectangle stays in original pixels: a 1080
        // wide original on a 540 wide canvas halves x and width.
        ComponentInfo info = new ComponentInfo(settings.getOverlayStyle());
        float originalW = settings.getIndex();
        float originalH = settings.getColorIndex();

        float scaleX = canvasW / originalW;
        float scaleY = canvasH / originalH;

        int offset = 0;
        float currentX = info.getPosX() - offset;
        float currentY = info.getPosY() - offset;

        int width = info.getWidth();
        int height = info.getHeight();

        int newWidth = Math.round((width * scaleX) - offset);
        int newHeight = Math.round((height * scaleY) - offset);

        info.setPosX((currentX * scaleX) + offset);
        info.setPosY((currentY * scaleY) + offset);
        info.setWidth(newWidth);
        info.setHeight(newHeight);

        addTileView(canvasW, canvasH, info);
    }

    /**
     * Non-cancelable progress for a save. For photos it marks image feedback as submitted, so
     * later back presses skip the survey. The bar's maximum is the page count for PDFs and the
     * photo count otherwise.
     */
    private void showProgressDialog() {
        if (!this.isPdf) {
            this.activityHelper.markImageFeedbackSubmitted();
        }
        this.progressDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        this.progressDialog.setContentView(R.layout.progress_dialog_layout);
        this.progressDialog.setCancelable(false);
        this.titleView = this.progressDialog.findViewById(R.id.pageIndicator);
        this.progressBar = this.progressDialog.findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        if (this.isPdf) {
            this.progressBar.setMax(this.batchCount);
        } else {
            this.progressBar.setMax(this.imageUris.size());
        }
        TextView tvText = this.progressDialog.findViewById(R.id.tv_text);
        if (this.isPdf) {
            tvText.setText(getResources().getString(R.string.watermark_pdf_background));
        } else {
            tvText.setText(getResources().getString(R.string.watermark_video_background));
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.titleView.getLayoutParams();
        // Removing ALIGN_PARENT_RIGHT lets the page indicator centre.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.titleView.setLayoutParams(layoutParams);
        ((Button) this.progressDialog.findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            // Close hides progress and lets saving continue in the background: with notification
            // permission the service is asked to notify and the screen leaves, when the system
            // wants a rationale the retry dialog explains first, otherwise the permission is
            // requested.
            @Override
            public void onClick(View v) {
                AddWatermarkActivity.this.progressDialog.dismiss();
                if (AddWatermarkActivity.this.hasNotificationPermission()) {
                    AddWatermarkActivity.this.startServiceIfNeeded(true);
                } else if (AddWatermarkActivity.this.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    AddWatermarkActivity.this.showRetryDialog();
                } else {
                    AddWatermarkActivity.this.requestNotificationPermission();
                }
            }
        });
        if (this.progressDialog.getWindow() != null) {
            this.progressDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.progressDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingAnimationDialog;
        }
        this.progressDialog.show();

    }

    /**
     * Locks or unlocks editing of the overlay. Locking freestyle stops sticker editing, hides its
     * border and records LOCKED; tile and cross lose the pinch listener. Unlocking reverses this,
     * reattaching the pinch listener for tile and cross.
     */
    private void setWatermarkLocked(boolean isLocked) {
        EditSettings currentSettings = getWatermarkInfo(this.currentIndex);
        if (isLocked) {
            if (currentSettings.getLayoutMode().equals("FREESTYLE")) {
                if (this.centerFrame != null && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    StickerView view = (StickerView) this.centerFrame.getChildAt(0);
                    if (view != null) {
                        view.setEditMode(false);
                        view.setBorderVisibility(false);
                        currentSettings.getOverlayStyle().setState("LOCKED");
                        Log.i("Preset_Log removeGestureOnStyles", "setFIELD_THREE is Locked ");
                        if (this.isPdf && this.busy) {
                            saveWatermarkForPdf(this.currentIndex, currentSettings);
                        }
                    }
                }
            } else if (currentSettings.getLayoutMode().equals("TILE")) {
                if (this.canvasFrame != null) {
                    this.canvasFrame.setOnTouchListener(null);
                }
            } else if (this.canvasFrame != null) {
                this.canvasFrame.setOnTouchListener(null);
            }
        } else if (currentSettings.getLayoutMode().equals("FREESTYLE")) {
            if (this.centerFrame != null && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                StickerView view2 = (StickerView) this.centerFrame.getChildAt(0);
                if (view2 != null) {
                    view2.setEditMode(true);
                    view2.setBorderVisibility(true);
                    currentSettings.getOverlayStyle().setState("UNLOCKED");
                    Log.i("Preset_Log removeGestureOnStyles", "setFIELD_THREE is Unlocked ");
                    if (this.isPdf && this.busy) {
                        saveWatermarkForPdf(this.currentIndex, currentSettings);
                    }
                }
            }
        } else {
            attachRotateListener();
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission from API 33; below that no request is needed and
     * the flow goes on as if granted.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        } else {
            startServiceIfNeeded(true);
        }
    }

    /**
     * Angle of the line between the two pointers in degrees, from -180 to 180: pointers at (0,0)
     * and (10,10) give -135.
     */
    private float calculateRotationAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Sets the overlay colour filter. Type white with a colour tints flat: LightingColorFilter
     * with multiply 0 drops the pixel colour and adds the given one, keeping pixel alpha.
     * Otherwise levels 0 and 360 each give a fixed colour, 1 to 5 leave the overlay unfiltered,
     * and other levels use FilterFactory. Callers pass colour type, colour and hue.
     */
    private void applyColorFilter(Paint paint, String colorName, int filterColor, int grayLevel) {
        ColorFilter filter = null;
        if (colorName.equals("white")) {
            if (filterColor != 0) {
                filter = new LightingColorFilter(0, filterColor);
            }
        } else if (grayLevel == 0) {
            filter = new LightingColorFilter(0, -1);
        } else if (grayLevel == 360) {
            filter = new LightingColorFilter(0, -16777216);
        } else if (grayLevel < 1 || grayLevel > 5) {
            filter = FilterFactory.createColorFilter(grayLevel, "watermark");
        }
        if (filter != null) {
            paint.setColorFilter(filter);
        }
    }

    /**
     * Editor callback for freestyle. A mode change is stored and the sticker built with fresh
     * editor values; when already freestyle, the editor is refreshed from the existing sticker
     * after layout. The canvas listener goes in both cases because pinch belongs to tile and
     * cross.
     */
    @Override
    public boolean isAnimating() {
        AnalyticsLogger.INSTANCE.logEvent(this, "free_style_watermark_type", null);
        final EditSettings settings = getWatermarkInfo(this.currentIndex);
        this.canvasFrame.setOnTouchListener(null);
        if (!this.busy2) {
            updateNavigationButtons();
        }
        if (!"FREESTYLE".equals(settings.getLayoutMode())) {
            settings.setLayoutMode("FREESTYLE");
            if (this.isPdf && this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
            switchToFreeMode(true);
        } else if (this.centerFrame.getChildCount() > 0) {
            final StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
            if (this.watermarkEditor != null) {
                sticker.post(() -> {
                    OverlayConfig cfg = new OverlayConfig();
                    cfg.setMode(LayoutStyle.FREESTYLE);
                    cfg.setLayer(settings.getOverlayStyle().getStcOpacity());
                    cfg.setStartX(AddWatermarkActivity.this.getStyleIndex());
                    cfg.setStartY(settings.getOverlayStyle().getStcColor());
                    cfg.setWidth(settings.getOverlayStyle().getStcHue());
                    cfg.setVolume((int) settings.getOverlayStyle().getRotation());
                    cfg.setIndex(settings.getStyle());
                    sticker.setEditMode(true);
                    sticker.setBorderVisibility(true);
                    float bp = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30.0f) * 2;
                    cfg.setScale(Math.round((float) sticker.getWidth()));
                    cfg.setOpacity(bp);
                    cfg.setSpeed(Math.round((sticker.getMainWidth() * 3.0f) + bp));
                    AddWatermarkActivity.this.watermarkEditor.applyTool(cfg);
                    AddWatermarkActivity.this.watermarkEditor.isActive();
                    Log.i("Watermark_Testing", "Width : " + sticker.getWidth() + " Height : " + sticker.getHeight());
                });
            }
        }
        return true;
    }

    /**
     * Editor callback for a mode's colour reset; returns true.
     */
    @Override
    public boolean canHandle(LayoutStyle mode) {
        resetOpacity(mode);
        return true;
    }

    /**
     * Editor callback for leaving the edit panel: busy2 is cleared and editing unlocked. With
     * restoreBackup, isDirty's copy goes back where getWatermarkInfo reads (entry 0 before apply
     * on PDFs, the page entry after, the photo's entry otherwise), and preview and editor are
     * rebuilt in that mode.
     */
    @Override
    public boolean setLocked(boolean restoreBackup) {
        this.busy2 = false;
        setWatermarkLocked(false);
        updateNavigationButtons();
        if (restoreBackup) {
            if (this.isPdf) {
                if (!this.busy) {
                    this.watermarkList.set(0, this.backupPreset);
                } else {
                    saveWatermarkForPdf(this.currentIndex, this.backupPreset);
                }
            } else {
                this.watermarkList.set(this.currentIndex, this.backupPreset);
            }
            EditSettings settings = getWatermarkInfo(this.currentIndex);
            if (settings.getLayoutMode().equals("FREESTYLE")) {
                this.centerFrame.removeAllViews();
                switchToFreeMode(true);
            } else if (settings.getLayoutMode().equals("TILE")) {
                applyTileMode(true);
                if (this.watermarkEditor != null) {
                    ComponentInfo wm = settings.getOverlayStyle();
                    // Tile values go to the editor as angle from spacing, volume from angle, scale
                    // from textSize, and layer, startY and width from opacity, colour and hue; the
                    // same mapping recurs wherever tile values are sent.
                    float textSize = settings.getSpacing();
                    float gap = settings.getAngle();
                    float alpha = settings.getTextSize();
                    int depth = wm.getStcOpacity();
                    int cellWidth = wm.getStcHue();
                    int cellHeight = wm.getStcColor();
                    wm.getColorType();
                    int currentIndexStyle = settings.getStyle();
                    OverlayConfig cfg = new OverlayConfig();
                    cfg.setMode(LayoutStyle.TILE);
                    cfg.setLayer(depth);
                    cfg.setStartX(getStyleIndex());
                    cfg.setStartY(cellHeight);
                    cfg.setWidth(cellWidth);
                    cfg.setScale(alpha);
                    cfg.setSpeed(100.0f);
                    cfg.setAngle(textSize);
                    cfg.setVolume(gap);
                    cfg.setIndex(currentIndexStyle);
                    this.watermarkEditor.applyTool(cfg);
                }
            } else {
                applyCrossMode(true);
                if (this.watermarkEditor != null) {
                    EditSettings settingsFinal = getWatermarkInfo(this.currentIndex);
                    ComponentInfo wm2 = settingsFinal.getOverlayStyle();
                    // Cross values go as scale from duration, volume from rotation and path from
                    // the transition.
                    float gap2 = settingsFinal.getDuration();
                    float amplitude = settingsFinal.getRotation();
                    int depth2 = wm2.getStcOpacity();
                    int cellWidth2 = wm2.getStcHue();
                    int cellHeight2 = wm2.getStcColor();
                    wm2.getColorType();
                    int currentIndexStyle2 = settingsFinal.getStyle();
                    OverlayConfig cfg2 = new OverlayConfig();
                    cfg2.setMode(LayoutStyle.CROSS);
                    cfg2.setLayer(depth2);
                    cfg2.setStartX(getStyleIndex());
                    cfg2.setStartY(cellHeight2);
                    cfg2.setWidth(cellWidth2);
                    cfg2.setScale(gap2);
                    cfg2.setSpeed(100.0f);
                    cfg2.setVolume(amplitude);
                    cfg2.setPath(settingsFinal.getTransition());
                    cfg2.setIndex(currentIndexStyle2);
                    this.watermarkEditor.applyTool(cfg2);
                }
            }
        }
        if (this.watermarkEditor != null) {
            this.watermarkEditor.isActive();
        }
        return true;
    }

    /**
     * Size slider. Freestyle resizes the sticker about its centre; tile and cross preview the size
     * while dragging and store it on release as textSize or duration, with 0 or less taken as 1.
     */
    @Override
    public boolean onDragEnter(LayoutStyle mode, int progress, GesturePhase phase) {
        if (mode == LayoutStyle.FREESTYLE) {
            if (phase == GesturePhase.START) {
                if (this.centerFrame.getChildCount() == 1 && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.centerFrame.getChildAt(0).getLayoutParams();
                    // Aspect is captured at the start so height follows width through the drag.
                    this.scale = (float) layoutParams.height / layoutParams.width;
                    Log.i("RatioStart", "Ratio" + this.scale);
                }
            } else if (phase == GesturePhase.IN_PROGRESS) {
                StickerView sticker1 = null;
                if (this.centerFrame.getChildCount() == 1 && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    sticker1 = (StickerView) this.centerFrame.getChildAt(0);
                }
                Log.i("RatioInProgress", "Ratio" + this.scale);
                if (sticker1 != null) {
                    ViewGroup.MarginLayoutParams stickerLP = (ViewGroup.MarginLayoutParams) sticker1.getLayoutParams();
                    int currentW = stickerLP.width;
                    int currentH = stickerLP.height;
                    // Example: a 400 by 200 sticker has ratio 0.5; progress 300 sets 300 by 150
                    // and shifts it by 50 and 25 to keep the centre. Height stays at least the two
                    // 30 dp borders.
                    int scaledHeight = (int) (progress * this.scale);
                    int gap = DeviceUtils.dpToPx(this, 30.0f) * 2;
                    if (scaledHeight < gap) {
                        scaledHeight = gap;
                    }
                    stickerLP.width = progress;
                    Log.i("watermarkFinalWidth", "watermarkWidht " + stickerLP.width);
                    stickerLP.height = scaledHeight;
                    sticker1.setX(sticker1.getX() + ((currentW - progress) / 2.0f));
                    sticker1.setY(sticker1.getY() + ((currentH - scaledHeight) / 2.0f));
                    sticker1.setLayoutParams(stickerLP);
                    Log.i("watermarkFinalWidth", " OldWidth " + currentW + " OldHeight " + currentH + " NewWidth " + progress + " NewHeight " + scaledHeight + " Progress " + progress);
                }
            } else {
                // Release writes the geometry back in original pixels.
                if (this.centerFrame.getChildCount() > 0) {
                    StickerView sticker2 = (StickerView) this.centerFrame.getChildAt(0);
                    int W = this.canvasFrame.getLayoutParams().width;
                    int H = this.canvasFrame.getLayoutParams().height;
                    ComponentInfo valueCreateImage = new ComponentInfo(sticker2.getComponentInfo(false));
                    updateWatermarkPreset(W, H, valueCreateImage);
                }
            }
        } else if (mode == LayoutStyle.TILE) {
            EditSettings settings = getWatermarkInfo(this.currentIndex);
            ComponentInfo wm = createWatermarkState(settings);
            if (phase == GesturePhase.IN_PROGRESS) {
                applyTileBitmap(progress <= 0 ? 1 : progress, settings.getSpacing(), settings.getAngle(), wm.getStcOpacity(), wm.getStcHue(), wm.getStcColor(), wm.getColorType());
            } else {
                settings.setTextSize(progress <= 0 ? 1 : progress);
                if (this.isPdf & this.busy) {
                    saveWatermarkForPdf(this.currentIndex, settings);
                }
            }
            Log.i("TileScaleProgress", "Scale Progress = " + progress);
        } else {
            EditSettings settings = getWatermarkInfo(this.currentIndex);
            ComponentInfo wm = createWatermarkState(settings);
            if (phase == GesturePhase.IN_PROGRESS) {
                float scaleProgress = progress <= 0 ? 1.0f : progress;
                applyCrossBitmap(settings.getTransition(), scaleProgress, settings.getRotation(), wm.getStcOpacity(), wm.getStcHue(), wm.getStcColor(), wm.getColorType());
            } else {
                float scaleProgress2 = progress <= 0 ? 1.0f : progress;
                settings.setDuration(scaleProgress2);
                if (this.isPdf & this.busy) {
                    saveWatermarkForPdf(this.currentIndex, settings);
                }
            }
            Log.i("CrossScaleProgress", "Scale Progress = " + progress);
        }
        return true;
    }

    /**
     * Sticker callback. A non-empty id is a file path loaded as a file uri; null or empty renders
     * template stickerId.
     */
    @Override
    public Bitmap loadBitmap(Context context, int stickerId, String id) {
        Uri stickerUri = null;
        if (id != null && !id.equals("")) {
            stickerUri = Uri.parse("file://" + id);
        }
        return createWatermarkBitmap(stickerId, stickerUri, true);
    }

    /**
     * Hue slider: the colour is cleared to 0 with type colored and hue progress previewed at the
     * stored opacity; release stores it and updates the editor.
     */
    @Override
    public boolean onDragMove(LayoutStyle mode, int progress, GesturePhase phase) {
        ComponentInfo currentInfo = createWatermarkState(getWatermarkInfo(this.currentIndex));
        int oldColorIndex = currentInfo.getStcOpacity();

        applyColorToView(0, progress, oldColorIndex, "colored", mode);

        if (phase == GesturePhase.STOP) {
            updateWatermarkStyle(progress, 0, "colored", oldColorIndex);
            this.watermarkEditor.setSelectedColor(0);
            this.watermarkEditor.setHue(progress);
        }
        return true;
    }

    /**
     * Editor callback; runs the overlay fade.
     */
    @Override
    public void resetState() {
        fadeOutOverlay();
    }

    /**
     * Hands sticker and watermark sizes to the native resize helper for the sticker.
     */
    @Override
    public int[] computeDimensions(Context context, int stickerWidth, int stickerHeight, int watermarkWidth, int watermarkHeight) {
        return JniUtils.getResizeDimensJni(context, stickerWidth, stickerHeight, watermarkWidth, watermarkHeight);
    }

    @Override
    public boolean setSnap(boolean isDefaultPosition) {
        return true;
    }

    /**
     * Saves a sticker bitmap in the stickers folder under a time-based name; an IOException yields
     * null.
     */
    @Override
    public String saveBitmapToAppStorage(Bitmap bitmap) {
        String stickerPath;
        try {
            stickerPath = MediaHelper.saveImageToAppStorage(this, bitmap, "stkr_" + System.currentTimeMillis() + ".png", "stickers", new ErrorLogger());
        } catch (IOException e) {
            e.printStackTrace();
            stickerPath = null;
        }
        return stickerPath;
    }

    /**
     * Tile density slider: 0 or less becomes 0.5; it previews while dragging and stores spacing on
     * release.
     */
    @Override
    public boolean onSwipe(int progress, GesturePhase phase) {
        float spacing = progress <= 0 ? 0.5f : progress;
        EditSettings settings = getWatermarkInfo(this.currentIndex);
        ComponentInfo wm = createWatermarkState(settings);
        if (phase == GesturePhase.IN_PROGRESS) {
            applyTileBitmap(settings.getTextSize(), spacing, settings.getAngle(), wm.getStcOpacity(), wm.getStcHue(), wm.getStcColor(), wm.getColorType());
        } else {
            settings.setSpacing(spacing);
            if (this.isPdf & this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
        }
        return true;
    }

    /**
     * Editor callback for tile. A mode change is stored and drawn. With an editor the pinch
     * listener is attached, the tile values are sent and true is returned; without one the result
     * says whether the mode changed.
     */
    @Override
    public boolean isReady() {
        AnalyticsLogger.INSTANCE.logEvent(this, "tile_watermark_type", null);
        if (!this.busy2) {
            updateNavigationButtons();
        }
        EditSettings settings = getWatermarkInfo(this.currentIndex);
        boolean changed = false;
        if (!"TILE".equals(settings.getLayoutMode())) {
            settings.setLayoutMode("TILE");
            if (this.isPdf && this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
            applyTileMode(true);
            changed = true;
        }
        if (this.watermarkEditor != null) {
            attachRotateListener();
            ComponentInfo wm = settings.getOverlayStyle();
            float textSize = settings.getSpacing();
            float gap = settings.getAngle();
            float alpha = settings.getTextSize();
            int depth = wm.getStcOpacity();
            int cellWidth = wm.getStcHue();
            int cellHeight = wm.getStcColor();
            wm.getColorType();
            int currentIndexStyle = settings.getStyle();
            OverlayConfig cfg = new OverlayConfig();
            cfg.setMode(LayoutStyle.TILE);
            cfg.setLayer(depth);
            cfg.setStartX(getStyleIndex());
            cfg.setStartY(cellHeight);
            cfg.setWidth(cellWidth);
            cfg.setScale(alpha);
            cfg.setSpeed(100.0f);
            cfg.setAngle(textSize);
            cfg.setVolume(gap);
            cfg.setIndex(currentIndexStyle);
            this.watermarkEditor.applyTool(cfg);
            return true;
        }
        return changed;
    }

    /**
     * Shared entry for back navigation and the editor's rebuild callback.
     */
    public void refreshWatermark() {
        initWatermark();
    }

    @Override
    public void cancelDrag() {
    }

    /* The image editor has no delay or duration values: their plus and minus taps change nothing here. */
    @Override
    public void setEditorActive(boolean active) {
    }

    /**
     * Opacity slider. Freestyle sets the sticker alpha, tile sets the view alpha, cross re-renders
     * because its render holds the opacity. Release stores the value and updates the editor.
     */
    @Override
    public boolean onDrop(LayoutStyle mode, int alpha, GesturePhase phase) {
        EditSettings settings = getWatermarkInfo(this.currentIndex);
        ComponentInfo wm = createWatermarkState(settings);
        if (phase == GesturePhase.IN_PROGRESS) {
            if (mode == LayoutStyle.FREESTYLE) {
                if (this.centerFrame.getChildCount() > 0) {
                    StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
                    sticker.setAlphaProg(alpha);
                }
            } else if (mode == LayoutStyle.TILE) {
                if (this.backgroundImage != null) {
                    this.backgroundImage.setAlpha(alpha / 100.0f);
                }
            } else {
                applyCrossBitmap(settings.getTransition(), settings.getDuration(), settings.getRotation(), alpha, wm.getStcHue(), wm.getStcColor(), wm.getColorType());
            }
        }
        if (phase == GesturePhase.STOP) {
            updateWatermarkStyle(wm.getStcHue(), wm.getStcColor(), wm.getColorType(), alpha);
            this.watermarkEditor.setOpacity(alpha);
        }
        return true;
    }

    /**
     * Pins font scale to 1 so the editor layout does not follow the system font size.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    /**
     * Freestyle rotation slider: guidelines show during the drag, the sticker rotates while
     * dragging, and release stores the geometry in original pixels.
     */
    @Override
    public boolean onTouch2(int rotation, GesturePhase phase) {
        if (phase == GesturePhase.START) {
            this.guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {
            if (this.centerFrame.getChildCount() > 0) {
                StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
                sticker.setRotationProgress(rotation);
            }
        } else {
            if (this.centerFrame.getChildCount() > 0) {
                StickerView sticker2 = (StickerView) this.centerFrame.getChildAt(0);
                int W = this.canvasFrame.getLayoutParams().width;
                int H = this.canvasFrame.getLayoutParams().height;
                ComponentInfo valueCreateImage = new ComponentInfo(sticker2.getComponentInfo(false));
                updateWatermarkPreset(W, H, valueCreateImage);
            }
            this.guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Second rotation path: freestyle rotates the sticker view directly, tile previews and stores
     * angle, cross previews and stores rotation.
     */
    @Override
    public boolean onDropOver(LayoutStyle styleId, int value, GesturePhase phase) {

        if (styleId == LayoutStyle.FREESTYLE) {

            if (phase == GesturePhase.IN_PROGRESS) {

                if (centerFrame.getChildCount() == 1 && centerFrame.getChildAt(0) instanceof StickerView) {

                    View view3 = centerFrame.getChildAt(0);
                    view3.setRotation(value);
                }
            } else {

                if (centerFrame.getChildCount() > 0) {

                    StickerView sv = (StickerView) centerFrame.getChildAt(0);
                    updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
                }
            }
        } else if (styleId == LayoutStyle.TILE) {

            EditSettings info = getWatermarkInfo(currentIndex);
            ComponentInfo currentComponentInfo = createWatermarkState(info);

            if (phase == GesturePhase.IN_PROGRESS) {

                applyTileBitmap(info.getTextSize(), info.getSpacing(), value, currentComponentInfo.getStcOpacity(), currentComponentInfo.getStcHue(), currentComponentInfo.getStcColor(), currentComponentInfo.getColorType());
            } else {

                info.setAngle(value);

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);
            }
        } else {

            EditSettings info = getWatermarkInfo(currentIndex);
            ComponentInfo currentStyleState = createWatermarkState(info);

            if (phase == GesturePhase.IN_PROGRESS) {

                applyCrossBitmap(info.getTransition(), info.getDuration(), value, currentStyleState.getStcOpacity(), currentStyleState.getStcHue(), currentStyleState.getStcColor(), currentStyleState.getColorType());
            } else {

                info.setRotation(value);

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);
            }
        }
        return true;
    }

    /**
     * Gathers the current layout into a ColorStyle and a map of display texts, then opens the
     * save-preset dialog; any exception shows a save failure toast.
     */
    @Override
    public void commit2() {

        if (isPdf) {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_pdf_preset_selected", null);
        } else {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_image_preset_selected", null);
        }

        EditSettings info = getWatermarkInfo(currentIndex);
        try {
            HashMap<String, String> currentPresetInfoMap = new HashMap<String, String>();
            ComponentInfo componentInfo = info.getOverlayStyle();
            float wmLayoutPosX = componentInfo.getPosX(), wmLayoutPosY = componentInfo.getPosY();
            float wmWidth = componentInfo.getWidth(), wmHeight = componentInfo.getHeight();

            ColorStyle colorStyle = new ColorStyle();
            if (info.getLayoutMode().equals("FREESTYLE")) {

                StickerView wmStyleView = (StickerView) centerFrame.getChildAt(0);
                // The freestyle box is fitted to the overlay's pixel size from delay and fadeOut
                // and centred, as in InstructionTask, so position text and stored size describe
                // the visible overlay.
                float[] wmWidthHeight = JniUtils.getResizeDimensFloatJni(this,
                        info.getDelay(), info.getFadeOut(), wmWidth, wmHeight);
                float resizedWmWidth = wmWidthHeight[0];
                float resizedWmHeight = wmWidthHeight[1];
                wmLayoutPosX += (componentInfo.getWidth() - resizedWmWidth) / 2;
                wmLayoutPosY += (componentInfo.getHeight() - resizedWmHeight) / 2;
                String[] wmPosition = ImageUtils.getWatermarkPosition
                        (info.getIndex(), info.getColorIndex(), wmLayoutPosX, wmLayoutPosY,
                                resizedWmWidth, resizedWmHeight, componentInfo.getRotation());
                // Position letters L, R, T and B become side names; any other letter becomes
                // centre.
                String wmPosX = wmPosition[0].equals("L") ? getResources().getString(R.string.left) :
                        wmPosition[0].equals("R") ? getString(R.string.pro_watermark_right) :
                                getResources().getString(R.string.center_horizontal);
                String wmPosY = wmPosition[1].equals("T") ? getResources().getString(R.string.pro_watermark_top) :
                        wmPosition[1].equals("B") ? getResources().getString(R.string.pro_watermark_bottom) :
                                getResources().getString(R.string.center_horizontal);
                String position = wmPosX + ", " + wmPosY;
                int frameMargin = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30) * 2;

                currentPresetInfoMap.put(getString(R.string.location), position);
                currentPresetInfoMap.put(getString(R.string.horizontal), formatPercent(componentInfo.getPosX(), info.getIndex()));
                currentPresetInfoMap.put(getString(R.string.vertical), formatPercent(componentInfo.getPosY(), info.getColorIndex()));
                currentPresetInfoMap.put(getString(R.string.width), formatPercent(componentInfo.getWidth(), info.getIndex()));
                currentPresetInfoMap.put(getString(R.string.height), formatPercent(componentInfo.getHeight(), info.getColorIndex()));

                // Zoom compares the content width with the editor's upper bound of three main
                // widths.
                currentPresetInfoMap.put(getString(R.string.zoom), formatPercent(Math.round(wmStyleView.getWidth() - frameMargin), Math.round(wmStyleView.getMainWidth() * 3)));
                int rotation = Math.round(componentInfo.getRotation());
                colorStyle.setRotationProgress(rotation);
                currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(rotation));

                // Delay keeps the fitted width plus border as the freestyle size.
                colorStyle.setDelay(Math.round(resizedWmWidth + frameMargin));
                colorStyle.setIconName("freestyle_preset_icon");

                wmWidth = resizedWmWidth;
                wmHeight = resizedWmHeight;
            } else {

                if (info.getLayoutMode().equals("CROSS")) {

                    currentPresetInfoMap.put(getString(R.string.zoom), Math.round(info.getDuration()) + " %");
                    currentPresetInfoMap.put(getString(R.string.image_wm_cross_mode), info.getTransition());

                    colorStyle.setDelay(info.getDuration());

                    float rotation = info.getRotation();
                    colorStyle.setRotationProgress(rotation);
                    // Rotation text is shown relative to 180: 135 reads -45, and 180 reads 0.
                    rotation = rotation != 180 ? rotation - 180 : 0;
                    currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(Math.round(rotation)));

                    colorStyle.setIconName("cross_preset_icon");
                } else {

                    currentPresetInfoMap.put(getString(R.string.zoom), Math.round(info.getTextSize()) + " %");
                    currentPresetInfoMap.put(getString(R.string.tile_size), String.valueOf(Math.round(info.getSpacing())));

                    colorStyle.setDelay(info.getTextSize());
                    colorStyle.setStroke(info.getSpacing());
                    colorStyle.setIconName("tile_preset_icon");

                    float rotation = info.getAngle();
                    colorStyle.setRotationProgress(rotation);
                    rotation = rotation != 180 ? rotation - 180 : 0;
                    currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(Math.round(rotation)));
                }
            }

            currentPresetInfoMap.put(getString(R.string.hue), String.valueOf(componentInfo.getStcColor()));
            currentPresetInfoMap.put(getString(R.string.opacity), String.valueOf(componentInfo.getStcOpacity()) + " %");
            currentPresetInfoMap.put(getString(R.string.skew), formatPercent(componentInfo.getStcHue(), 360));

            colorStyle.setStyleHue(componentInfo.getStcColor());
            colorStyle.setOpacity(componentInfo.getStcOpacity());
            colorStyle.setColorOrHue(componentInfo.getStcHue());
            colorStyle.setStyleOpacity(getStyleIndex());
            colorStyle.setStyleType(info.getLayoutMode());
            // Rotation and scale keep the overlay centre, margin and offset its size, and
            // hueProgress and opacityProgress the original image size; removeItem reads them back
            // from the same slots.
            colorStyle.setRotation(Math.round(wmLayoutPosX + wmWidth / 2));
            colorStyle.setScale(Math.round(wmLayoutPosY + wmHeight / 2));
            colorStyle.setMargin(wmWidth);
            colorStyle.setOffset(wmHeight);
            colorStyle.setCrossMode(info.getTransition());
            colorStyle.setDurationValue(1);
            colorStyle.setHueProgress(info.getIndex());
            colorStyle.setOpacityProgress(info.getColorIndex());

            showDetailsDialog(colorStyle, currentPresetInfoMap);
        } catch (Exception ex) {

            ex.printStackTrace();
            new ErrorLogger().logException(ex, "Exception");
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void confirmOnDelete(View view) {

    }


    /**
     * Change-overlay callback: opens TemplatesActivity under request 789, answered in
     * onActivityResult. A tap within DOUBLE_CLICK_TIME_DELTA of the last returns false.
     */
    @Override
    public boolean hasPending() {

        if (isPdf) {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_pdf_changwm_selected", null);
        } else {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_image_changwm_selected", null);
        }

        //ignore repeated taps within the debounce interval
        if (SystemClock.elapsedRealtime() - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this, TemplatesActivity.class);
        intent.putExtra("forChangewm", true);
        intent.putExtra("fromPdf", isPdf);
        startActivityForResult(intent, 789);
        overridePendingTransition(R.anim.slide_in_up, 0);
        return true;
    }

    @Override
    public boolean setHighlight(boolean status) {
        return false;
    }

    /**
     * Editor callback for cross, mirroring isReady: a mode change is stored and drawn, then pinch
     * is attached and cross values sent; false when there is no editor.
     */
    @Override
    public boolean isEmpty() {

        AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "cross_watermark_type", null);

        if (!busy2) updateNavigationButtons();

        boolean styleApplied = true;
        EditSettings info = getWatermarkInfo(currentIndex);

        if (!"CROSS".equals(info.getLayoutMode())) {

            info.setLayoutMode("CROSS");

            if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

            applyCrossMode(true);
        }

        if (watermarkEditor != null) {

            attachRotateListener();

            ComponentInfo overlayStyle = info.getOverlayStyle();

            float scale = info.getDuration();
            float rotation = info.getRotation();

            int hue = overlayStyle.getStcOpacity(), brightness = overlayStyle.getStcHue();
            int opacity = overlayStyle.getStcColor(); String blendMode = overlayStyle.getColorType();

            int selectedRes = info.getStyle();

            OverlayConfig overlayInfo = new OverlayConfig();
            overlayInfo.setMode(LayoutStyle.CROSS);
            overlayInfo.setLayer(hue);
            overlayInfo.setStartX(getStyleIndex());
            overlayInfo.setStartY(opacity);
            overlayInfo.setWidth(brightness);
            overlayInfo.setScale(scale);
            overlayInfo.setSpeed(100.0F);
            overlayInfo.setVolume(rotation);
            overlayInfo.setPath(info.getTransition());
            overlayInfo.setIndex(selectedRes);
            watermarkEditor.applyTool(overlayInfo);

        } else {

            styleApplied = false;
        }

        return styleApplied;
    }

    /**
     * Applies a saved preset, or clears the selection when null. busy2 becomes true, parking
     * navigation, apply and save until the editor leaves. Colours go in first, with type colored
     * when styleOpacity is 1 and white otherwise.
     */
    @Override
    public boolean removeItem(ColorStyle position) {

        Log.i(TAG2, "positionPreset" + position);

        if (position != null) {

            EditSettings info = getWatermarkInfo(currentIndex);
            busy2 = true;

            ComponentInfo styleState = info.getOverlayStyle();
            Log.i("Preset_Data2", "width: " + styleState.getWidth() + " height: " + styleState.getHeight() + " scale: " + styleState.getStcScale() + " rotation: " + styleState.getRotation());
            updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
            String appliedStyle = position.getStyleType();

            if (appliedStyle.equals("FREESTYLE")) {

                boolean alreadyFree = info.getLayoutMode().equals("FREESTYLE");

                float rotation = position.getRotation();
                float transX = position.getScale();
                float posX = position.getMargin();
                float posY = position.getOffset();

                int wmProgress = (int) position.getHueProgress();
                int wmWidthProgress = (int) position.getOpacityProgress();

                // When already freestyle the box is placed on the preview size and converted back
                // by updateWatermarkPreset; otherwise it is placed in original size and
                // switchToFreeMode maps it onto the preview.
                int orginalWidth = alreadyFree ? baseBitmap.getWidth() : info.getIndex();
                int orginalHeight = alreadyFree ? baseBitmap.getHeight() : info.getColorIndex();

                int[] resizeDimens = JniUtils.getResizeDimensJni(this, wmProgress, wmWidthProgress, orginalWidth, orginalHeight);
                int resizedWMWidth = resizeDimens[0];
                int resizedWMHeight = resizeDimens[1];

                JniUtils.getCurrentGridJni(this, (int) rotation, (int) transX, wmProgress, wmWidthProgress);

                // The preset's centre, size and original size are mapped onto the target size,
                // with the corner taken as the centre minus half the size.
                double[] WMPosition = ImageUtils.calculateWMPosition
                        (position.getHueProgress(), position.getOpacityProgress(), (rotation - posX / 2), (transX - posY / 2), posX, posY,
                                position.getRotationProgress(), orginalWidth, orginalHeight);

                styleState.setPosX((float) (WMPosition[0]));
                styleState.setPosY((float) (WMPosition[1]));
                styleState.setWidth((int) (Math.round(WMPosition[2])));
                styleState.setHeight((int) (Math.round(WMPosition[3])));

                styleState.setRotation(position.getRotationProgress());

                // An applied preset starts LOCKED, so the sticker is not dragged until unlocked.
                styleState.setState("LOCKED");
                info.setStyle(position.getIndex());

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!alreadyFree) {

                    info.setLayoutMode("FREESTYLE");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
                    switchToFreeMode(false);
                } else if (centerFrame.getChildCount() > 0) {

                    StickerView watermarkStyle = (StickerView) centerFrame.getChildAt(0);

                    watermarkStyle.setComponentInfo(styleState, false, true);
                    watermarkStyle.setBorderVisibility(false);

                    updateWatermarkPreset(baseBitmap.getWidth(), baseBitmap.getHeight(), styleState);
                    watermarkStyle.requestLayout();
                    watermarkStyle.postInvalidate();
                }
            } else if (appliedStyle.equals("TILE")) {

                // Tile presets carry spacing in stroke, size in delay and angle in
                // rotationProgress.
                info.setStyle(position.getIndex());
                info.setSpacing(position.getStroke());
                info.setTextSize(position.getDelay());
                info.setAngle(position.getRotationProgress());

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!info.getLayoutMode().equals("TILE")) {

                    info.setLayoutMode("TILE");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
                    applyTileMode(false);
                } else {

                    updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
                    applyTileBitmap(position.getDelay(), position.getStroke(), position.getRotationProgress(), position.getOpacity(), position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white");

                    if (watermarkEditor != null) {

                        float ratio = info.getSpacing();
                        float width = info.getAngle();
                        float scale = info.getTextSize();

                        watermarkEditor.setScaleProgress(Math.round(scale));
                        watermarkEditor.setRatio(ratio);
                        watermarkEditor.setWidth(Math.round(width));
                        watermarkEditor.setHeight(info.getStyle());
                    }
                }
            } else {

                // Cross presets carry the transition in crossMode, size in delay and angle in
                // rotationProgress.
                info.setStyle(position.getIndex());
                info.setTransition(position.getCrossMode());
                info.setDuration(position.getDelay());
                info.setRotation(position.getRotationProgress());

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!info.getLayoutMode().equals("CROSS")) {

                    info.setLayoutMode("CROSS");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
                    applyCrossMode(false);
                } else {

                    updateWatermarkStyle(position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white", position.getOpacity());
                    applyCrossBitmap(position.getCrossMode(), position.getDelay(), position.getRotationProgress(), position.getOpacity(), position.getColorOrHue(), position.getStyleHue(), position.getStyleOpacity() == 1 ? "colored" : "white");

                    if (watermarkEditor != null) {

                        float scale = info.getDuration();
                        float width = info.getRotation();

                        watermarkEditor.setScaleProgress(Math.round(scale));
                        watermarkEditor.setWidth(Math.round(width));
                        watermarkEditor.setLabel(info.getTransition());
                        watermarkEditor.setHeight(info.getStyle());
                    }
                }
            }
        } else {

            Log.i("Preset_Log", "Position Preset value" + position);

            // No preset: style -1 in the settings and in the editor.
            EditSettings info = getWatermarkInfo(currentIndex);
            info.setStyle(-1);

            if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

            watermarkEditor.setHeight(-1);
            return false;
        }

        return true;
    }

    @Override
    public boolean selectIndex(int position) {

        return true;
    }

    /**
     * Horizontal position slider, with the same phases as onTouch2.
     */
    @Override
    public boolean onLongPress(int progress, GesturePhase phase) {

        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {


            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyHorizontalProgress(progress);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    public ComponentInfo createWatermarkState(EditSettings info) {

        ComponentInfo styleState = new ComponentInfo(info.getOverlayStyle());
        return styleState;
    }

    /**
     * Vertical position slider, with the same phases as onTouch2.
     */
    @Override
    public boolean onTap(int isHorizontalDrag, GesturePhase phase) {

        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyVerticalProgress(isHorizontalDrag);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Editor callback; refreshes navigation visibility.
     */
    @Override
    public void clearSelection() {

        updateNavigationButtons();
    }

    /**
     * Sticker size slider, with the same phases as onTouch2.
     */
    @Override
    public boolean onFling(int i, GesturePhase phase) {

        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyScaleProgress(i);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Editor callback when editing starts: locks the overlay, hides navigation and keeps the copy
     * that setLocked(true) restores.
     */
    @Override
    public boolean isDirty() {

        EditSettings info = getWatermarkInfo(currentIndex);
        setWatermarkLocked(true);
        hideControls();
        backupPreset = new EditSettings(info);
        return true;
    }

    /**
     * Matches running services by class name.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }

        return false;
    }

    /**
     * Editor callback; asks to confirm deleting the given preset.
     */
    @Override
    public boolean addItem(ColorStyle dragLayout) {

        showDeleteDialog(dragLayout);
        return true;
    }

    /**
     * Handles colour pick, overlay change and purchase results, each only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Select_Color_RequestCode) {

                int selectedColor = data.getIntExtra("color", 0);
                LayoutStyle styleId = LayoutStyle.FREESTYLE;

                // The style extra is optional, with freestyle as fallback; the sticker border is
                // shown again after picking.
                if (data.getSerializableExtra("style") instanceof LayoutStyle)

                    styleId = (LayoutStyle) data.getSerializableExtra("style");

                View view = centerFrame.getChildAt(0);

                if (view instanceof StickerView) {

                    ((StickerView) view).setBorderVisibility(true);
                }

                applyColorToWatermark(selectedColor, styleId);
            } else if (requestCode == 789) {

                //if has templateId value then update template id only else uri
                if (data.getBooleanExtra("isTemplateIdRecieved", true)) {

                    Log.i("testing", "we are here : " + data.getIntExtra("templateId", 100));
                    templateId = data.getIntExtra("templateId", -1);
                    currentUri = null;
                } else {

                    Log.i("testing", "we are here : " + data.getData().getPath());
                    templateId = -1;
                    currentUri = data.getData();
                }

                String styleName = "";

                try {

                    // LayoutStyle.valueOf throws for a stored mode name without a matching
                    // constant; the catch logs it and skips the change. canHandle resets the
                    // colour before the new overlay is drawn.
                    styleName = getWatermarkInfo(currentIndex).getLayoutMode();
                    LayoutStyle styleId = LayoutStyle.valueOf(styleName);
                    canHandle(styleId);
                    changeWatermark2(templateId, currentUri);

                } catch (Exception ex) {

                    ex.printStackTrace();
                    ErrorLogger.logException(ex, "Exception in change_watermark in onActivityResult");
                    Log.e("change_watermark_bug", "Invalid wmModeName: " + styleName, ex);
                }
            } else if (requestCode == REQUEST_CODE_PURCHASE) {

                // Premium state is read again: premium hides the dialog lock and shows the editor
                // tools, otherwise the reverse.
                boolean hasPremium = app.isPremiumAvailable();
                if (app != null && hasPremium) {

                    app.ads.updatePremiumStatus(hasPremium);
                    if (detailsDialog != null) {
                        detailsDialog.findViewById(R.id.lock_image).setVisibility(View.GONE);
                    }
                    if (watermarkEditor != null) {
                        watermarkEditor.setVisible(true);
                    }
                } else {
                    if (detailsDialog != null) {
                        detailsDialog.findViewById(R.id.lock_image).setVisibility(View.VISIBLE);
                    }
                    if (watermarkEditor != null) {
                        watermarkEditor.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Guideline highlight callbacks from the sticker: the first flag marks X, the second Y, and
     * onOtherXY clears both.
     */
    @Override
    public void onCenterX(View view) {

        guidelineView.setHighlight(true, false);
    }

    @Override
    public void onCenterXY(View view) {

        guidelineView.setHighlight(true, true);
    }

    @Override
    public void onCenterY(View view) {

        guidelineView.setHighlight(false, true);
    }

    /**
     * Back shows the survey or exit dialog through refreshWatermark, debounced by isClickAllowed;
     * after the memory error dialog it finishes directly.
     */
    @Override
    public void onBackPressed() {

        if (!finishOnBack) {

            if (isClickAllowed()) refreshWatermark();
        } else {

            finish();
        }
    }



    @Override
    public void onDelete() {
    }

    /**
     * The receiver is unregistered only when startWatermarkService registered it, and an
     * IllegalArgumentException for an unregistered receiver is logged. Glide needs clearDiskCache
     * off the main thread and clearMemory on it, hence the split.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (progressReceiver != null && isReady)
                getApplicationContext().unregisterReceiver(progressReceiver);
        } catch (IllegalArgumentException e) {
            ErrorLogger.logException(e, "Exception");
        }
        if (pdfRenderer != null) {
            try {
                pdfRenderer.close();
            } catch (IllegalStateException e) {
                ErrorLogger.logException(e, "Exception");
            }
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(AddWatermarkActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                    }
                }
            }).start();
            Glide.get(AddWatermarkActivity.this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.setHighlight(false, false);
    }

    /**
     * Reattaches the editor's view only when it has no parent, since a view that is already
     * attached cannot be added again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final RelativeLayout floatingContainer = findViewById(R.id.watermarkContainer);
        if (watermarkEditor.getView() != null && watermarkEditor.getView().getParent() == null) {
            floatingContainer.addView(watermarkEditor.getView());
        }
    }

    /* Stores the rotation when the user starts rotating */
    @Override
    public void onRotateDown(View view) {
        dragScale = view.getRotation();
    }
    /* Passes the rotation value to the editor while the user is rotating */
    @Override
    public void onRotateMove(View view) {
        int rotate = Math.round(view.getRotation());
        Log.i("RIV", "Rotation onActivity : " + rotate);
        Log.i("RotationValue", " After Rotation = " + rotate);
        watermarkEditor.setWidth(rotate);

    }
    /* Marks the watermark as changed after the sticker was rotated */
    @Override
    public void onRotateUp(View view) {
        EditSettings e = getWatermarkInfo(currentIndex);
        float i = view.getRotation();
        // A changed rotation clears the preset selection as style -1 and setHeight(-1).
        if (dragScale != i) {
            e.setStyle(-1);
            if (isPdf & busy) {
                saveWatermarkForPdf(currentIndex, e);
            }
            watermarkEditor.setHeight(-1);
        }
    }
    /* Stores the width when the user starts scaling */
    @Override
    public void onScaleDown(View view) {
        // Width at scale start, kept for onScaleUp.
        canvasHeight = view.getWidth();
    }
    /* To scale the sticker view */
    @Override
    public void onScaleMove(View view) {
        StickerView stickerView = (StickerView) view;
        int width = view.getWidth();
        Log.i("RIV", "Width : " + width);
        watermarkEditor.setScaleProgress(view.getWidth());

    }
    /* To scale the sticker view after releasing the sticker */
    @Override
    public void onScaleUp(View view) {
        EditSettings e = getWatermarkInfo(currentIndex);
        int width = view.getWidth();
        if (canvasHeight != width) {
            e.setStyle(-1);
            if (isPdf & busy) {
                saveWatermarkForPdf(currentIndex, e);
            }
            watermarkEditor.setHeight(-1);
        }

        try {
            int size = view.getWidth();
            Log.i("RIV", "Width : " + size);
            watermarkEditor.setScaleProgress(size);
        } catch (Exception | Error e2) {
            e2.printStackTrace();
            ErrorLogger.logException(e2, "Exception");
        }
    }
    /* To drag the sticker */
    @Override
    public void onTouchDown(View view) {
        if (view instanceof StickerView) {
            guidelineView.setVisibility(View.VISIBLE);
        }
        // Start x and y, kept for onTouchUp.
        canvasWidth = (int) view.getX();
        selectedColor = (int) view.getY();
    }
    /* To drag the sticker view */
    @Override
    public void onTouchMove(View view) {

    }
    /* To drag the sticker after releasing the drag on the screen */
    @Override
    public void onTouchUp(View view) {
        if (view instanceof StickerView) {
            guidelineView.setVisibility(View.GONE);
        }
        int x = (int) view.getX();
        int y = (int) view.getY();
        // Any movement clears the preset selection.
        if (canvasWidth != x || selectedColor != y) {
            EditSettings e = getWatermarkInfo(currentIndex);
            e.setStyle(-1);
            if (isPdf) {
                if (busy) {
                    saveWatermarkForPdf(currentIndex, e);
                }
            }
            watermarkEditor.setHeight(-1);
        }

        if (view instanceof StickerView) {
            // Geometry is written back in original pixels from the canvas frame size.
            if (watermarkList != null) {
                ViewGroup.LayoutParams param = canvasFrame.getLayoutParams();
                updateWatermarkPreset(param.width, param.height, new ComponentInfo(((StickerView) view).getComponentInfo(false)));
            }
        }
    }
    /* Refreshes the preview */
    @Override
    public void rebuild() {
        refreshWatermark();
    }
    /* To add transition to the overlay */
    @Override
    public boolean filterBy(String filterName) {
        backgroundImage.setAlpha(1F);
        if (filterName.equals("CROSS")) {

            EditSettings info1 = getWatermarkInfo(currentIndex);
            ComponentInfo overlayStyle = info1.getOverlayStyle();
            int startX = overlayStyle.getStcOpacity();
            int startY = overlayStyle.getStcHue();
            int position = overlayStyle.getStcColor();
            String fontName1 = overlayStyle.getColorType();
            Bitmap crossWatermarkBitmap = buildCrossPreview(baseBitmap, watermarkBitmap, info1.getDuration(), info1.getRotation(), startX, startY, position, fontName1);
            if (crossWatermarkBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(crossWatermarkBitmap);
                info1.setTransition(filterName);
                if (isPdf & busy) {
                    saveWatermarkForPdf(currentIndex, info1);
                }
            }
        } else {
            EditSettings info = getWatermarkInfo(currentIndex);
            ComponentInfo overlayStyle = info.getOverlayStyle();
            int startX = overlayStyle.getStcOpacity();
            int startY = overlayStyle.getStcHue();
            int position = overlayStyle.getStcColor();
            String fontName = overlayStyle.getColorType();
            Bitmap renderedBitmap = buildCrossWatermark(baseBitmap, watermarkBitmap, info.getDuration(), info.getRotation(), startX, startY, position, fontName);
            if (renderedBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(renderedBitmap);
                info.setTransition(filterName);
                if (isPdf & busy) {
                    saveWatermarkForPdf(currentIndex, info);
                }
            }
        }
        return true;
    }
    /* No font bytes are provided here */
    @Override
    public byte[] loadEncryptedResource(Context asset, String fontName) {
        return new byte[0];
    }

    /**
     * Editor callback; runs the overlay fade and reports true.
     */
    @Override
    public boolean hasFocus() {
        fadeOutOverlay();
        return true;
    }

    /**
     * Sets up the screen. Views and the editor exist before the posted placeWatermark runs, which
     * happens after the first layout, when leftFrame has its size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.main_dark_color);
        setContentView(R.layout.activity_add_watermark);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.toolbar);

        activityHelper = new AppPreferencesStore(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Starting estimate: screen width, and screen height minus 175 dp; 2340 px at 3x density
        // gives 1815. The post below replaces both with the frame size.
        displayScale = displaymetrics.widthPixels;
        offsetY = displaymetrics.heightPixels - DeviceUtils.dpToPx(this, 175.0F);
        // Template renders use at least 2000 px, or the screen width if larger.
        lastScale = Math.max(displayScale, 2000.0F);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // True until the user opts out of the instruction dialog.
        isPinching = preferences.getBoolean("showIntructionDialog", true);
        preferences.getBoolean("showEditButtonAnimation", true);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        /* Get the templateId and pathAvailable Intent information */
        final Intent createIntent = getIntent();
        templateId = createIntent.getIntExtra("templateId", -1);
        imageUriString = getIntent().getStringExtra("imageUri");

        isSaveEnabled = createIntent.getBooleanExtra("pathAvailable", false);
        isPdf = createIntent.getBooleanExtra("fromPdf", false);

        analytics = FirebaseAnalytics.getInstance(this);

        // PDF: with pathAvailable, imageUri is the overlay image; the data uri is the PDF, added
        // to imageUris as its only entry, with its page count as batchCount. Photos: data is the
        // overlay and the parcel holds the photo list.
        if (isPdf) {
            AnalyticsLogger.INSTANCE.logScreenView(this,"ADD_WATERMARK_PDF_ACTIVITY");
        } else {
            AnalyticsLogger.INSTANCE.logScreenView(this,"ADD_WATERMARK_IMAGE_ACTIVITY");
        }
        prefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        /**
         * Check PDF render availability
         */

        if (isPdf) {
            try {
                if (isSaveEnabled) {
                    currentUri = Uri.parse(imageUriString);
                }

                Uri intentData = getIntent().getData();
                pdfRenderer = openPdfRenderer(intentData);

                if (pdfRenderer != null) {
                    batchCount = pdfRenderer.getPageCount();
                    imageUris.add(intentData);
                } else {
                    Log.i("TAG", "pdfRenderer is Null: ");
                    showPdfError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().logException(e, "Exception");
                showPdfError();
            }
        } else {
            currentUri = getIntent().getData();
            final UriListParcel p = getIntent().getParcelableExtra("ParcelableUri");
            if (p != null) {
                imageUris = p.getUris();
                Log.i("Image_Testing", "uriArrayList Size:" + imageUris.size());
            }
        }

        if (getApplicationContext() instanceof AddWatermarkApplication) {
            app = (AddWatermarkApplication) getApplicationContext();
        }

        /* Assigned to avoid fast click on apply button */
        lastClickTime = SystemClock.elapsedRealtime();

        /* Initializing Views */
        leftFrame = findViewById(R.id.leftLayout);
        canvasFrame = findViewById(R.id.mainRL);
        centerFrame = findViewById(R.id.stickerViewLayout);
        previewImage = findViewById(R.id.mainImage);
        backgroundImage = findViewById(R.id.transitionImage);
        nextButton = findViewById(R.id.rightArrow);
        nextButton.setOnClickListener(this);
        previousButton = findViewById(R.id.leftArrow);
        previousButton.setOnClickListener(this);
        titleText = findViewById(R.id.titleText);
        titleText.setSelected(true);

        hintText = findViewById(R.id.hintText);
        topLayout = findViewById(R.id.topLayout);

        fontTypeface = ScreenUtils.getTypeface(this);

        overlayLayout = findViewById(R.id.tempLayout);
        overlayLayout.setOnClickListener(this);

        guidelineView = findViewById(R.id.guildLineView);

        alphaImage = findViewById(R.id.alphaView);

        bottomLayout = findViewById(R.id.bottomLayout);

        View applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);

        // On a size change the preview is refitted: baseBitmap is resized to the new area, the
        // canvas frame gets the fitted size, and fitWatermarkToView rescales the sticker.
        leftFrame.setLayoutListener(new CustomFrameLayout.OnLayoutListener() {
            @Override
            public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                Log.i("CustomListener_parent", changed + "  l " + l + " t " + t + " r " + r + " b " + b);

                if (changed) {

                    if (baseBitmap != null) {

                        float width = (r - l);
                        float height = (b - t);

                        offsetY = height;

                        Log.i("onLayout_dim", width + " h " + height);

                        float[] showScale = JniUtils.getResizeDimensFloatJni(AddWatermarkActivity.this, baseBitmap.getWidth(), baseBitmap.getHeight(), width, height);

                        baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) width, (int) height);

                        RelativeLayout.LayoutParams originalParam = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();
                        originalParam.width = (int) showScale[0];
                        originalParam.height = (int) showScale[1];
                        canvasFrame.setLayoutParams(originalParam);

                        Log.i("wmInfoList_image", baseBitmap.getWidth() + " height " + baseBitmap.getHeight());
                        Log.i("wmInfoList_mainRel", canvasFrame.getWidth() + " height " + canvasFrame.getHeight());
                        fitWatermarkToView(showScale[0], showScale[1]);
                    }
                }
            }
        });

        // Touching outside the canvas resets the editor for a locked sticker or for tile and
        // cross, and hides an unlocked sticker's border. Returning false lets the touch go on.
        leftFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (centerFrame.getChildCount() > 0) {
                            StickerView view = (StickerView) centerFrame.getChildAt(0);
                            if (view.getComponentInfo(false).getState().equals("LOCKED")) {
                                watermarkEditor.reset();
                            } else {
                                view.setBorderVisibility(false);
                            }
                        } else {
                            watermarkEditor.reset();
                        }
                        break;
                }
                return false;
            }
        });

        leftFrame.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * Getting the Width and Height of the frame
                 */
                displayScale = leftFrame.getWidth();
                offsetY = leftFrame.getHeight();
                placeWatermark(templateId, currentUri);
            }
        });

        // The editor shows its premium tools only when premium is available.
        watermarkEditor = new ColorPalettePresenter(this, this, false);
        watermarkEditor.setVisible(app == null ? false : app.isPremiumAvailable());

        prefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.applyButton:
                if (isPdf){
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_pdf_applied",null);
                }else {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_image_applied",null);
                }
                // busy turns true before the debounce check, so from the first tap PDF edits go to
                // per-page entries.
                busy = true;

                Log.i("wmInfoListSize", watermarkList.size() + "");
                if (!busy2) {

                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    // Hint text for one item or several.
                    if ((isPdf && batchCount == 1) || (!isPdf && imageUris.size() == 1)) {
                        hintText.setText(getResources().getString(R.string.tap_hint_single));
                    } else {
                        hintText.setText(getResources().getString(R.string.tap_hint_multi));
                    }

                    /**
                     * If file is normal image
                     */
                    if (!isPdf) {
                        // The instruction dialog appears only for several photos while wanted; one
                        // photo goes straight to InstructionTask, whose loop then adds no entries.
                        if (isPinching) {
                            if (imageUris.size() > 1) {
                                showInstructionDialog();
                            } else {
                                new InstructionTask().execute(new String[0]);
                            }
                        } else {
                            new InstructionTask().execute(new String[0]);
                        }

                    } else {

                        // PDFs copy nothing: pages get their own entries through getWatermarkInfo
                        // and saveWatermarkForPdf. With more than one page the thumbnail strip
                        // opens.
                        findViewById(R.id.applyButton).setVisibility(View.GONE);
                        findViewById(R.id.tempLayout).setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        param.addRule(RelativeLayout.LEFT_OF, R.id.tempLayout);
                        titleText.setLayoutParams(param);
                        titleText.setText(getResources().getString(R.string.adjust_result));

                        if (batchCount > 1) {
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.startAnimation(fadeInAnimation);

                            thumbnailList = findViewById(R.id.recyclerPages);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                            thumbnailList.setLayoutManager(layoutManager);
                            thumbnailList.setHasFixedSize(true);

                            PdfPageAdapter adapter = new PdfPageAdapter(this, imageUris, true, batchCount);
                            thumbnailList.setAdapter(adapter);

                            adapter.setOnPageClickListener(new PdfPageAdapter.OnPageClickListener() {
                                @Override
                                public void onPageClick(int pagePos, Uri uri) {
                                    // A thumbnail tap moves to that page and renders it, unless a
                                    // preset is being applied, when the editor is reset instead.
                                    if (!busy2) {
                                        updateNavigationButtons();
                                        currentIndex = pagePos;
                                        previousButton.setVisibility(View.VISIBLE);
                                        nextButton.setVisibility(View.VISIBLE);
                                        if (currentIndex <= 0) previousButton.setVisibility(View.GONE);
                                        if (currentIndex + 1 >= batchCount)
                                            nextButton.setVisibility(View.GONE);
                                        if (currentIndex < batchCount) {
                                            new RenderPresetTask().execute(new String[0]);
                                        }
                                    } else {
                                        watermarkEditor.reset();
                                    }
                                }
                            });
                            adapter.setHighlighted(0);
                            topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    watermarkEditor.reset();
                }
                break;

            case R.id.tempLayout:
                if (isPdf) {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_pdf_saved",null);
                }else {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_image_saved",null);
                }
                // Save is debounced, logs analytics and starts the service; image and PDF paths
                // differ only in their analytics.
                if (!busy2) {
                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    if (!isPdf) {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("input_type", "savingScreen");
                            analytics.logEvent("image_saving", bundle);
                            analytics.setUserProperty("image_event_screen", "savingScreen");
                        }

                        /* Save image started */
                        startWatermarkService();
                    } else {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("input_type", "savingScreen");
                            analytics.logEvent("pdf_saving", bundle);
                            analytics.setUserProperty("pdf_event_screen", "savingScreen");
                        }

                        Log.i("wmInfoListSize", watermarkList.size() + "");
                        Log.i("SavingService", "Saving Service Started");

                        /* Save image started*/
                        startWatermarkService();
                    }
                } else {
                    watermarkEditor.reset();
                }
                break;


            // Arrows move by one item and render it with RenderPresetTask; at the ends they return
            // early.
            case R.id.leftArrow:
                if (!busy2) {
                    if (currentIndex <= 0) return;
                    updateNavigationButtons();
                    currentIndex--;
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    if (currentIndex <= 0) previousButton.setVisibility(View.GONE);
                    if (isPdf) {
                        if (currentIndex < batchCount) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    } else {
                        if (currentIndex < imageUris.size()) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    }
                } else watermarkEditor.reset();
                break;

            case R.id.rightArrow:
                if (!busy2) {
                    if (isPdf) {
                        if (currentIndex + 1 >= batchCount) return;
                    } else {
                        if (currentIndex + 1 >= imageUris.size()) return;
                    }
                    updateNavigationButtons();
                    currentIndex++;
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    if (isPdf) {
                        if (currentIndex + 1 >= batchCount) nextButton.setVisibility(View.GONE);
                    } else {
                        if (currentIndex + 1 >= imageUris.size()) nextButton.setVisibility(View.GONE);
                    }

                    if (!animationShown) {
                        previousButton.startAnimation(fadeInAnimation);
                        animationShown = true;
                    }

                    if (isPdf) {
                        if (currentIndex < batchCount) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    } else {
                        if (currentIndex < imageUris.size()) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    }
                } else watermarkEditor.reset();
                break;

            default:
                break;
        }
    }

    /**
     * Colour picker on the preview. Active: navigation hides, the freestyle border hides so it is
     * not sampled, the canvas is snapshotted, and touches send the pixel under the finger to the
     * editor. Inactive: editing is restored and the snapshot recycled.
     */
    @Override
    public boolean onAccept(LayoutStyle mode, boolean active) {
        if (active) {
            hideControls();

            if (mode == LayoutStyle.FREESTYLE) {
                StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                stickerView.setEditMode(false);
                stickerView.setBorderVisibility(false);
            }

            previewBitmap = createViewBitmap(canvasFrame);

            if (previewBitmap == null) return false;

            // Picks the colour under the finger from the snapshot of the canvas.
            canvasFrame.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            try {
                                // Only the upper bounds are checked here; getPixel throws
                                // IllegalArgumentException for negative coordinates, and the catch
                                // reports 0.
                                if (previewBitmap != null
                                        && touchStartX < previewBitmap.getWidth()
                                        && touchStartY < previewBitmap.getHeight()) {

                                    pdfPageIndex = previewBitmap.getPixel(
                                            (int) touchStartX,
                                            (int) touchStartY);
                                    watermarkEditor.setLeft(pdfPageIndex);
                                } else {
                                    pdfPageIndex = 0;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                ErrorLogger.log(e, "Exception");
                                pdfPageIndex = 0;
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            try {

                                if (previewBitmap != null
                                        && touchStartX < previewBitmap.getWidth()
                                        && touchStartY < previewBitmap.getHeight()) {

                                    pdfPageIndex = previewBitmap.getPixel(
                                            (int) touchStartX,
                                            (int) touchStartY);
                                    watermarkEditor.setLeft(pdfPageIndex);
                                } else {
                                    pdfPageIndex = 0;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                ErrorLogger.log(e, "Exception");
                                pdfPageIndex = 0;
                            }
                    }
                    // Return true to indicate that the touch event has been consumed.
                    return true;
                }
            });
        } else {
            updateNavigationButtons();

            if (mode == LayoutStyle.FREESTYLE) {
                if (centerFrame.getChildCount() > 0) {
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    stickerView.setBorderVisibility(true);
                    if (stickerView.getComponentInfo(false).getState().equals("LOCKED")) {
                        stickerView.setEditMode(true);
                    }
                }
                // Freestyle mode drops the canvas listener, while the other modes get back
                // touchListener.
                canvasFrame.setOnTouchListener(null);
            } else {
                canvasFrame.setOnTouchListener(touchListener);
            }

            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
        }
        return true;
    }

    /**
     * Colour chosen in the editor.
     */
    @Override
    public boolean onMove(LayoutStyle mode, int color) {
        applyColorToWatermark(color, mode);
        return true;
    }

    /**
     * Editor callback on leaving edit mode: unlocks and refreshes navigation. With child true the
     * backup is dropped and the editor is rebound to the current mode with current values.
     */
    @Override
    public boolean setVisibleState(boolean child) {
        busy2 = false;
        setWatermarkLocked(false);
        updateNavigationButtons();

        EditSettings wmInfo = getWatermarkInfo(currentIndex);

        if (child) {
            backupPreset = null;

            if (wmInfo.getLayoutMode().equals("FREESTYLE")) {

                if (watermarkEditor == null) {
                    return true;
                }

                LayoutStyle mode = LayoutStyle.FREESTYLE;
                watermarkEditor.bindTool(mode);

                StickerView stickerView = (StickerView) centerFrame.getChildAt(0);

                OverlayConfig config = new OverlayConfig();

                config.setMode(mode);
                config.setLayer(wmInfo.getOverlayStyle().getStcOpacity());
                config.setStartX(getStyleIndex());
                config.setStartY(wmInfo.getOverlayStyle().getStcColor());
                config.setWidth(wmInfo.getOverlayStyle().getStcHue());
                config.setVolume((int) wmInfo.getOverlayStyle().getRotation());

                int padding = DeviceUtils.dpToPx(this, 30.0F) * 2;

                config.setScale(Math.round(stickerView.getWidth()));

                config.setIndex(wmInfo.getStyle());
                Log.i("Preset_Log onApplyPresetClicked", "position preset is: " + wmInfo.getStyle());


                config.setOpacity((float) padding);

                config.setSpeed(Math.round(stickerView.getMainWidth() * 3.0F + padding));

                watermarkEditor.applyTool(config);

            } else if (wmInfo.getLayoutMode().equals("TILE")) {

                if (watermarkEditor == null) {
                    return true;
                }

                LayoutStyle mode = LayoutStyle.TILE;
                watermarkEditor.bindTool(mode);


                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                float angle = wmInfo.getSpacing();
                float spacing = wmInfo.getAngle();
                float alpha = wmInfo.getTextSize();

                int letterSpacing = initConfig.getStcOpacity();
                int value1 = initConfig.getStcHue();
                int value2 = initConfig.getStcColor();
                initConfig.getColorType();
                int styleIndex = wmInfo.getStyle();


                OverlayConfig config = new OverlayConfig();

                config.setMode(mode);
                config.setLayer(letterSpacing);
                config.setStartX(getStyleIndex());
                config.setStartY(value2);
                config.setWidth(value1);
                config.setScale(alpha);
                config.setSpeed(100.0F);
                config.setAngle(angle);
                config.setVolume(spacing);
                config.setIndex(styleIndex);

                watermarkEditor.applyTool(config);

            } else {
                if (watermarkEditor == null) return true;

                LayoutStyle mode = LayoutStyle.CROSS;
                watermarkEditor.bindTool(mode);

                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                float letterSpacing = wmInfo.getDuration();
                float alpha = wmInfo.getRotation();
                int amplitude = initConfig.getStcOpacity();
                int xPos = initConfig.getStcHue();
                int yPos = initConfig.getStcColor();
                initConfig.getColorType();
                int styleIndex = wmInfo.getStyle();


                OverlayConfig config = new OverlayConfig();


                config.setMode(mode);
                config.setLayer(amplitude);
                config.setStartX(getStyleIndex());
                config.setStartY(yPos);
                config.setWidth(xPos);
                config.setScale(letterSpacing);
                config.setSpeed(100.0F);
                config.setVolume(alpha);
                config.setPath(wmInfo.getTransition());
                config.setIndex(styleIndex);

                watermarkEditor.applyTool(config);

            }
        }

        if (watermarkEditor != null) {
            watermarkEditor.isActive();
        }
        return true;
    }

    /**
     * First decode of the current page or photo after placeWatermark, then the first draw. The raw
     * AsyncTask methods hand over to decodeImage and showDecodeResult.
     */
    private class LoadImageTask extends AsyncTask {
        private final boolean enabled;
        private ProgressDialog progressDialog;

        public LoadImageTask(boolean enabled) {
            this.enabled = enabled;
        }

        protected Boolean decodeImage(String... paramVarArgs) {

            int width;
            // Retries up to four times after running out of memory.
            while (true) {

                try {
                    Log.i("CustomListener_height", displayScale + " " + offsetY);

                    // PDF pages render at page size and photos decode within the preview area;
                    // both are then resized to the preview.
                    if (isPdf) {

                        if (pdfRenderer == null && imageUris != null && imageUris.size() > 0) {
                            pdfRenderer = openPdfRenderer((Uri) imageUris.get(0));
                        }

                        if (pdfRenderer != null) {
                            PdfRenderer.Page page = pdfRenderer.openPage(currentIndex);
                            try {
                                baseBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                                page.render(baseBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            } finally {
                                page.close();
                            }

                        } else {
                            ErrorLogger.log(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                        }
                    } else {
                        baseBitmap = ImageUtils2.getBitmapFromUri2(AddWatermarkActivity.this, (Uri) imageUris.get(currentIndex), displayScale, offsetY, new ErrorLogger());
                    }
                    if (baseBitmap == null) {
                        return false;
                    }

                    width = baseBitmap.getWidth();

                    baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) displayScale, (int) offsetY);
                    int width2 = baseBitmap.getWidth();

                    // Width after resize over width before: 2000 to 1000 gives 0.5, read by
                    // createTileBitmap's size check.
                    resizeRatio = (float) width2 / width;

                    return true;

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");

                    // gridCount is a field and is not reset, so retries count for the screen's
                    // whole life; each cuts lastScale by 20 percent: 2000, 1600, 1280, 1024,
                    // 819.2.
                    if (gridCount < 4) {
                        gridCount++;
                        lastScale = lastScale * 80.0F / 100.0F;
                        continue;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }

                break;
            }

            return false;
        }

        /**
         * On the main thread: shows the bitmap and draws the overlay by layout mode, sending tile
         * or cross values to the editor; failure ends the screen with a message.
         */
        protected void showDecodeResult(Boolean success) {
            super.onPostExecute(success);

            try {
                progressDialog.dismiss();
                ScreenUtils.freeMemory();

                if (success) {
                    previewImage.setImageBitmap(baseBitmap);

                    if (((EditSettings) watermarkList.get(currentIndex)).getLayoutMode().equals("FREESTYLE")) {
                        switchToFreeMode(true);


                        Log.i("Watermark_Testing", "Pos_X_INIT: " + ((EditSettings) watermarkList.get(currentIndex)).getOverlayStyle().getPosX() + " Pos_Y_INIT: " + ((EditSettings) watermarkList.get(currentIndex)).getOverlayStyle().getPosY());
                    } else if (((EditSettings) watermarkList.get(currentIndex)).getLayoutMode().equals("TILE")) {
                        if (applyTileMode(true)) {

                            if (watermarkEditor != null) {
                                EditSettings wmInfo = (EditSettings) watermarkList.get(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float angle = wmInfo.getSpacing();
                                float spacing = wmInfo.getAngle();
                                float alpha = wmInfo.getTextSize();

                                int letterSpacing = initConfig.getStcOpacity();
                                int value1 = initConfig.getStcHue();
                                int value2 = initConfig.getStcColor();
                                initConfig.getColorType();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(LayoutStyle.TILE);
                                config.setLayer(letterSpacing);
                                config.setStartX(getStyleIndex());
                                config.setStartY(value2);
                                config.setWidth(value1);
                                config.setScale(alpha);
                                config.setSpeed(100.0F);
                                config.setAngle(angle);
                                config.setVolume(spacing);
                                config.setIndex(styleIndex);

                                watermarkEditor.applyTool(config);
                            }

                            watermarkEditor.isActive();
                        }
                    } else {
                        if (applyCrossMode(true)) {

                            if (watermarkEditor != null) {
                                EditSettings wmInfo = (EditSettings) watermarkList.get(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float letterSpacing = wmInfo.getDuration();
                                float alpha = wmInfo.getRotation();
                                int amplitude = initConfig.getStcOpacity();
                                int xPos = initConfig.getStcHue();
                                int yPos = initConfig.getStcColor();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(LayoutStyle.CROSS);
                                config.setLayer(amplitude);
                                config.setStartX(getStyleIndex());
                                config.setStartY(yPos);
                                config.setWidth(xPos);
                                config.setScale(letterSpacing);
                                config.setSpeed(100.0F);
                                config.setIndex(styleIndex);
                                config.setVolume(alpha);
                                config.setPath(wmInfo.getTransition());


                                watermarkEditor.applyTool(config);
                            }

                            if (watermarkEditor != null) {
                                watermarkEditor.isActive();
                            }
                        }
                    }

                } else {

                    showMessageDialog(getResources().getString(R.string.unable_to_import), true);
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDecodeResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show a progress dialog while the page is being loaded
            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.progress_importing));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    // Renders the current page and loads the overlay of the selected preset in the background
    private class  RenderPresetTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private EditSettings selectedPreset = null;


        /**
         * Background render of the page at currentIndex and of its overlay, using the templateId
         * and currentUri set in onPreExecute.
         */
        protected Boolean renderPage(String... strings) {

            Log.i("Exception_List", exceptionList.size() + "");

            try {
                if (isPdf) {
                    if (pdfRenderer != null) {
                        PdfRenderer.Page page = pdfRenderer.openPage(currentIndex);

                        Log.i("Height", "Page Height" + page.getHeight());
                        Log.i("Width", "Page Width" + page.getWidth());
                        baseBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        Log.i("Height", "Bitmap Height" + baseBitmap.getHeight());
                        Log.i("Width", "Bitmap Width" + baseBitmap.getWidth());
                        page.render(baseBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                    } else {
                        ErrorLogger.log(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                    }
                } else {
                    baseBitmap = ImageUtils2.getBitmapFromUri2(AddWatermarkActivity.this, (Uri) imageUris.get(currentIndex), displayScale, offsetY, new ErrorLogger());
                }

                if (baseBitmap == null) {
                    return false;
                }


                baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) displayScale, (int) offsetY);

                watermarkBitmap = createWatermarkBitmap(templateId, currentUri, true);

                return true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorLogger.log(e, "OutOfMemoryError");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }


            return false;
        }

        /**
         * Highlights the thumbnail, clears the old overlay, sizes the canvas to the bitmap and
         * draws by the page's stored mode.
         */
        protected void showRenderResult(Boolean success) {
            super.onPostExecute(success);

            try {
                progressDialog.dismiss();

                if (success) {
                    if (thumbnailList != null) {
                        PdfPageAdapter adapter = (PdfPageAdapter) thumbnailList.getAdapter();
                        adapter.setHighlighted(currentIndex);
                    }

                    backgroundImage.setImageBitmap(null);

                    centerFrame.removeAllViews();

                    previewImage.setImageBitmap(baseBitmap);

                    RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();

                    canvasParams.width = baseBitmap.getWidth();
                    canvasParams.height = baseBitmap.getHeight();

                    canvasFrame.setLayoutParams(canvasParams);

                    if ("FREESTYLE".equals(selectedPreset.getLayoutMode())) {
                        switchToFreeMode(true);
                    } else if ("TILE".equals(selectedPreset.getLayoutMode())) {
                        if (applyTileMode(true)) {

                            if (watermarkEditor != null) {
                                EditSettings wmInfo = getWatermarkInfo(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float angle = wmInfo.getSpacing();
                                float spacing = wmInfo.getAngle();
                                float alpha = wmInfo.getTextSize();

                                int letterSpacing = initConfig.getStcOpacity();
                                int value1 = initConfig.getStcHue();
                                int value2 = initConfig.getStcColor();
                                initConfig.getColorType();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(LayoutStyle.TILE);
                                config.setLayer(letterSpacing);
                                config.setStartX(getStyleIndex());
                                config.setStartY(value2);
                                config.setWidth(value1);
                                config.setScale(alpha);
                                config.setSpeed(100.0F);
                                config.setAngle(angle);
                                config.setVolume(spacing);
                                config.setIndex(styleIndex);

                                watermarkEditor.applyTool(config);
                            }

                            watermarkEditor.isActive();
                        }
                    } else if ("CROSS".equals(selectedPreset.getLayoutMode())) {
                        if (applyCrossMode(true)) {

                            if (watermarkEditor != null) {
                                EditSettings wmInfo = getWatermarkInfo(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float letterSpacing = wmInfo.getDuration();
                                float alpha = wmInfo.getRotation();
                                int amplitude = initConfig.getStcOpacity();
                                int xPos = initConfig.getStcHue();
                                int yPos = initConfig.getStcColor();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(LayoutStyle.CROSS);
                                config.setLayer(amplitude);
                                config.setStartX(getStyleIndex());
                                config.setStartY(yPos);
                                config.setWidth(xPos);
                                config.setScale(letterSpacing);
                                config.setSpeed(100.0F);
                                config.setIndex(styleIndex);
                                config.setVolume(alpha);
                                config.setPath(wmInfo.getTransition());


                                watermarkEditor.applyTool(config);
                            }

                            if (watermarkEditor != null) {
                                watermarkEditor.isActive();
                            }
                        }
                    }

                } else {

                    showMessageDialog(getResources().getString(R.string.unable_to_import), true);
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }

            ScreenUtils.freeMemory();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return renderPage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRenderResult((Boolean) o);
        }

        /**
         * Reads the page's settings before the background step so createWatermarkBitmap renders
         * that page's overlay.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.progress_importing));
            progressDialog.setCancelable(false);
            progressDialog.show();


            selectedPreset = getWatermarkInfo(currentIndex);
            templateId = selectedPreset.getKind();
            currentUri = selectedPreset.getOverlayUri();
        }
    }

    /*
     * Copies the current watermark onto every other chosen image, rescaled and
     * repositioned for that image's size, then shows the thumbnail strip.
     */
    private class InstructionTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;
        private boolean hasSkipped = false;

        /**
         * The edited entry stays at index 0; each later photo gets a copy mapped to its own size,
         * appended in order.
         */
        protected Boolean buildWatermarkItems(final String... strings) {
            EditSettings templateInfoNew = (EditSettings) watermarkList.get(currentIndex);
            for (int i = 1; i < imageUris.size(); i++) {
                int[] imageDimensions = ImageUtils2.getImageDimensionsWithExif2(AddWatermarkActivity.this, (Uri) imageUris.get(i), new ErrorLogger());
                // Images whose size can't be read or is not positive get no entry and are
                // taken out of imageUris, so both lists stay aligned.
                if (imageDimensions != null && imageDimensions[0] > 0 && imageDimensions[1] > 0) {
                    int overlayWidth = imageDimensions[0];
                    int overlayHeight = imageDimensions[1];
                    ComponentInfo newOverlay = new ComponentInfo(templateInfoNew.getOverlayStyle());
                    float oldWidth = templateInfoNew.getIndex();
                    float oldHeight = templateInfoNew.getColorIndex();
                    Log.i("Positions_Old_info", oldWidth + " height " + oldHeight + " newW " + overlayWidth + " newH " + overlayHeight);
                    int[] returnDimen = JniUtils.getResizeDimensJni(AddWatermarkActivity.this, (int) oldWidth, (int) oldHeight, overlayWidth, overlayHeight);
                    // scaleFactor compares the new width with the old and scales the stored line
                    // width.
                    float scaleFactor = (float) returnDimen[0] / oldWidth;
                    int newAlpha = returnDimen[1];
                    float newWidth = newOverlay.getWidth();
                    float newHeight = newOverlay.getHeight();
                    float newX = newOverlay.getPosX();
                    float newY = newOverlay.getPosY();
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    float angle = newOverlay.getRotation();
                    float oldWidth2 = templateInfoNew.getDelay();
                    float oldHeight2 = templateInfoNew.getFadeOut();
                    float[] resizedDimens = JniUtils.getResizeDimensFloatJni(AddWatermarkActivity.this, oldWidth2, oldHeight2, newWidth, newHeight);
                    float resizedWidth = resizedDimens[0];
                    float resizedHeight = resizedDimens[1];
                    // The box is fitted to the overlay's pixel size and centred before
                    // calculateWMPosition places it on the new photo.
                    newX += (newWidth - resizedWidth) / 2;
                    newY += (newHeight - resizedHeight) / 2;
                    double[] res = ImageUtils.calculateWMPosition(oldWidth, oldHeight, newX, newY, resizedWidth, resizedHeight, angle, overlayWidth, overlayHeight);
                    newOverlay.setPosX((float) res[0]);
                    newOverlay.setPosY((float) res[1]);
                    newOverlay.setWidth((int) Math.round(res[2]));
                    newOverlay.setHeight((int) Math.round(res[3]));
                    resizedWidth = newOverlay.getWidth();
                    resizedHeight = newOverlay.getHeight();
                    newX = newOverlay.getPosX();
                    newY = newOverlay.getPosY();
                    // Half of the width and height are taken with integer division
                    int gridLocation = JniUtils.getCurrentGridJni(AddWatermarkActivity.this, (int) (newX + ((int) resizedWidth / 2)), (int) (newY + ((int) resizedHeight / 2)), overlayWidth, overlayHeight);

                    watermarkList.add(
                            new EditSettings(templateId, overlayWidth,
                                    overlayHeight, gridLocation,
                                    (Uri) imageUris.get(i), templateInfoNew.getOverlayUri(),
                                    newOverlay, templateInfoNew.getLayoutMode(), templateInfoNew.getTransition(),
                                    templateInfoNew.getTextSize(), templateInfoNew.getAngle(),
                                    templateInfoNew.getSpacing(), templateInfoNew.getDuration(),
                                    templateInfoNew.getRotation(), templateInfoNew.getOffsetX(),
                                    templateInfoNew.getOffsetY(), templateInfoNew.getBounds(), (scaleFactor * templateInfoNew.getAlpha()),
                                    templateInfoNew.getStyle(), templateInfoNew.getDelay(), templateInfoNew.getFadeOut()));
                } else {
                    // Stepping i back after removal makes the loop check the photo that moved into
                    // slot i: removing at 2 sets i to 1, and the loop moves on to the new 2.
                    imageUris.remove(i);
                    i--;
                    hasSkipped = true;
                }
            }
            return false;
        }

        /**
         * Switches to adjust mode; the strip appears only when more than one entry exists.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                ScreenUtils.freeMemory();
                findViewById(R.id.applyButton).setVisibility(View.GONE);
                findViewById(R.id.tempLayout).setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                // LEFT_OF keeps the title clear of the next button that has just been made visible.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tempLayout);
                titleText.setLayoutParams(layoutParams);

                titleText.setText(getResources().getString(R.string.adjust_result));

                if (watermarkList.size() > 1) {
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(fadeInAnimation);
                    thumbnailList = findViewById(R.id.recyclerPages);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(AddWatermarkActivity.this, LinearLayoutManager.HORIZONTAL, false);

                    thumbnailList.setLayoutManager(layoutManager);
                    thumbnailList.setHasFixedSize(true);
                    PdfPageAdapter gridAdapter = new PdfPageAdapter(AddWatermarkActivity.this, imageUris, false, 0);
                    thumbnailList.setAdapter(gridAdapter);
                    gridAdapter.setOnPageClickListener(new PdfPageAdapter.OnPageClickListener() {
                        @Override
                        public void onPageClick(int position, Uri pageUri) {
                            if (!busy2) {
                                updateNavigationButtons();
                                currentIndex = position;
                                previousButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);
                                if (currentIndex <= 0) {
                                    previousButton.setVisibility(View.GONE);
                                }
                                if (currentIndex + 1 >= imageUris.size()) {
                                    nextButton.setVisibility(View.GONE);
                                }
                                if (currentIndex < imageUris.size())
                                    new RenderPresetTask().execute(new String[0]);
                            } else {
                                watermarkEditor.reset();
                            }
                        }
                    });
                    gridAdapter.setHighlighted(0);
                    topLayout.setVisibility(View.VISIBLE);
                    // hasSkipped, or fewer entries than images, means some images were skipped as
                    // unreadable in the background step.
                    if (hasSkipped || !(watermarkList.size() == imageUris.size())) {
                        showMessageDialog(getResources().getString(R.string.some_failed), false);
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }
        }

        /**
         * Non-cancelable progress while the entries are built.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomAlertDialogTheme);
            progressDialog.setMessage(getResources().getString(R.string.processRs_image));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return buildWatermarkItems(strings);
        }
    }
}
