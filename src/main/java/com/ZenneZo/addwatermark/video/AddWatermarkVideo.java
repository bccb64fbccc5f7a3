package com.ZenneZo.addwatermark.video;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.ZenneZo.addwatermark.video_service.VideoProperty;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.msl.libffmpeg.FFmpeg;

import app.watermark.editor.PickerActions;
import editor.ActivityListener;
import app.watermark.editor.ColorControls;
import app.watermark.editor.ColorPalettePresenter;
import app.watermark.editor.ColorStyle;

import storage.TemplateDatabaseHelper;
import storage.PosterRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.image.DeviceUtils;
import app.image.MediaHelper;
import app.image.BitmapUtils;
import app.image.ImageUtils2;

import sticker.ComponentInfo;
import sticker.StickerView;

import android.database.SQLException;

import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.EditSettings;

import app.ui.GesturePhase;
import app.ui.VideoPlayer;
import app.ui.PlaybackStateListener;
import app.ui.OverlayConfig;
import app.ui.LayoutStyle;

import s.VideoParams;

/**
 * Activity for adding watermarks to video files.
 * Displays video player with watermark overlay and allows customization
 * of watermark type (colored/white), settings, and timing (start time/duration).
 */
public class AddWatermarkVideo extends AppCompatActivity implements StickerView.StickerViewListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        PlaybackStateListener, PickerActions, ActivityListener {

    /**
     * Initial delayValue and durationValue, in seconds. With watermarkType 0, start passes a
     * literal 0 and 8 to saveAndEncode, which match these two values.
     */
    private static final int DEFAULT_DELAY_VALUE = 0;
    private static final int DEFAULT_DURATION_VALUE = 8;
    /**
     * Starting opacity percent of a new watermark. buildVideoParams divides it by 100, so 75
     * becomes 0.75 for the encoder.
     */
    private static final int OPACITY_HALF = 75;
    /**
     * Hue progress written whenever the watermark returns to "colored" mode or takes a solid
     * color. getWatermarkPlacement treats a hue from 1 to 5 together with color 0 as "no color".
     */
    private static final int HUE_DEFAULT = 1;
    /**
     * Period of progressRunnable, which refreshes the elapsed-time label during preview playback.
     */
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 100;
    /**
     * A stcColor of 0 means no solid tint is applied. getWatermarkPlacement and buildVideoParams
     * compare against it.
     */
    private static final int COLOR_MODE_TRANSPARENT = 0;
    /**
     * Used both as the rejected duration value in the duration watcher and as the post delay in
     * restoreTimeFields.
     */
    private static final int ZERO_DURATION = 0;

    private String stickerPath;
    /**
     * Called when activity is first created
     */
    private View.OnTouchListener touchListener;
    /**
     * Order matters here. init must run before the ColorPalettePresenter is built, because init
     * reads the intent extras and starts the sizing task. app must be resolved before setVisible,
     * so that premium-only controls stay hidden when app is null or premium is not available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen window flags leave the whole display height to the preview and the control
        // panel.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ADJUST_NOTHING stops the keyboard from resizing the layout. The KeyboardHeightPopup
        // listener in init lifts the time panel by hand instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.add_watermark_video);
        // app stays null when the application object has another type. Every premium check tests
        // app != null first, so a null app counts as non-premium.
        if(getApplicationContext() instanceof  AddWatermarkApplication){
            app = (AddWatermarkApplication) getApplicationContext();
        }
        init();
        editorController = new ColorPalettePresenter(this,this, true);
        editorController.setVisible(app != null && app.isPremiumAvailable());
        initTouchListener();
    }

    /**
     * Created by showProcessingDialog. progressReceiver updates and dismisses it, so it must exist
     * before the service sends its first broadcast.
     */
    private Dialog processDialog;
    private CustomFrameLayout sourceFrame;
    CustomFrameLayout relativeFrame;
    private FFmpeg ffmpeg;
    private ProgressBar progressBar;
    private Typeface typeface;
    /**
     * Animation type chosen through selectIndex. 0 means a static watermark with no timing, and 1
     * to 10 select the cases in animateWatermarkPreview.
     */
    private int watermarkType = 1;
    /**
     * Counts CreateWatermarkTask attempts that failed. Each failure shrinks maxDimension to 80%,
     * and after four retries showUploadError ends the activity. Starting from 2000, the sizes
     * tried are 2000, 1600, 1280, 1024 and 819.2.
     */
    private int retryCount = 0;
    /**
     * Color taken from the request 989 result, which is also applied to the sticker as a "white"
     * tint.
     */
    private int selectedColor = 0;
    /**
     * Set by readVideoMetadata when the width or height is odd (1081 % 2 = 1), and forwarded to
     * the encoder through VideoProperty.setOddDimensions.
     */
    private boolean hasOddDimensions = false;
    /**
     * Preview audio state, true by default. The mute and unmute listeners toggle it, and it is
     * passed on to ShareActivity.
     */
    private boolean muted = true;
    /**
     * Sticker widths captured at scale-down and scale-up. onScaleUp compares them to decide
     * whether the linked preset is still valid.
     */
    private int scaleUpWidth, scaleDownWidth;
    /**
     * Copy of the current item taken in isDirty before a panel edit. setLocked(true) puts it back,
     * and setVisibleState(true) drops it.
     */
    private EditSettings watermarkBackup;
    /**
     * True while no home position is stored. saveWatermarkPosition clears it after recording
     * savedX and savedY, and restoreWatermarkView sets it again after moving the sticker back.
     */
    private boolean needsPositionSave = true;
    private TextView progressText;
    private float savedX, savedY;
    /**
     * Replaced from every progress broadcast and copied into each EditSettings that
     * updateWatermarkProperties builds. ShareActivity receives it as its data URI.
     */
    private Uri videoUri;
    /**
     * Custom watermark image. A null value means the watermark is rendered from templateId
     * instead.
     */
    private Uri templateUri = null;
    /**
     * Sticker position at touch-up, compared with touchDownX and touchDownY to detect a real move.
     */
    private int watermarkTop, watermarkLeft;
    private int touchDownX, touchDownY;
    /**
     * The bitmap that saveAndEncode tints and writes for the encoder. Both createWatermarkBitmap
     * and changeWatermark2 assign it.
     */
    private Bitmap watermarkBitmap = null;
    /**
     * Shared one-second debounce stamp for isClickAllowed, hasPending and the apply button. init
     * seeds it with the current time, so clicks in the first second after launch are ignored.
     */
    private long lastClickTime = 0L;
    /**
     * Blocks a second apply while one is being prepared or encoded. It is cleared when the service
     * is already busy, when input is invalid, when a job completes, and in showUploadError.
     */
    private boolean processing = false;
    /**
     * Each VideoProperty handed to the service is appended here, including one that was not
     * started because the service was busy.
     */
    private List videoProperties;
    private RelativeLayout backButtonLayout;
    /**
     * Height-to-width ratio of the sticker, captured at the START phase of onDragEnter. The
     * IN_PROGRESS phases then resize the sticker while keeping this shape.
     */
    float aspectRatio = 1.0f;
    ColorControls editorController;
    private EditText delayInput, durationInput;
    private TextView delayError, durationError;
    /**
     * Non-null while the save-preset dialog exists. createPresetDialog does nothing while it is
     * set, and the dismiss listener resets it.
     */
    private Dialog presetDialog = null;
    private KeyboardHeightPopup keyboardPopup = null;

    /**
     * Shows dialog for saving watermark position as a preset
     *
     * @param watermarkPreset The preset containing position data to save
     * @param customWmItems HashMap containing the values shown in the dialog
     */
    private void createPresetDialog(ColorStyle watermarkPreset, HashMap customWmItems){
        // Guard that keeps repeated commit2 calls from stacking several preset dialogs.
        if(presetDialog == null){
            try{
                presetDialog = new Dialog(this);
                presetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                presetDialog.setContentView(R.layout.save_position_preset_dialog);
                presetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout rotationLayout = presetDialog.findViewById(R.id.rotationLayout);
                TextView rotationTextView = presetDialog.findViewById(R.id.rotationText);
                TextView rotationValueTextView = presetDialog.findViewById(R.id.rotation);
                rotationLayout.setVisibility(View.VISIBLE);
                rotationTextView.setText(getResources().getString(R.string.rotation));
                // The map values come from commit2 and are keyed by localized label strings. The
                // getString keys here must match the keys used there, or the text views get null.
                rotationValueTextView.setText((CharSequence) customWmItems.get(getResources().getString(R.string.rotation)));
                TextView okBtn = presetDialog.findViewById(R.id.okBtn);
                TextView cancelBtn = presetDialog.findViewById(R.id.cancelBtn);
                LinearLayout positionLayout = presetDialog.findViewById(R.id.positionLeftLayout);
                TextView positionTextView = presetDialog.findViewById(R.id.positionLeftText);
                TextView positionValueTextView = presetDialog.findViewById(R.id.positionLeft);
                positionLayout.setVisibility(View.VISIBLE);
                positionTextView.setText(getResources().getString(R.string.position));
                positionValueTextView.setText((CharSequence)customWmItems.get(getResources().getString(R.string.position)));
                // getStyleOpacity holds the color mode from getWatermarkPlacement: 0 shows "none",
                // 1 shows the hue row, and anything else shows a swatch with its hex code.
                if(watermarkPreset.getStyleOpacity() == 0){
                    LinearLayout colorLayout = presetDialog.findViewById(R.id.colorLayout);
                    colorLayout.setVisibility(View.VISIBLE);
                    RelativeLayout selectedColorLayout = presetDialog.findViewById(R.id.selectedColorLayout);
                    selectedColorLayout.setVisibility(View.GONE);
                    TextView colorTextView = presetDialog.findViewById(R.id.colorText);
                    TextView  colorValueTextView = presetDialog.findViewById(R.id.colorCode);
                    colorValueTextView.setText(getResources().getString(R.string.none));
                    colorTextView.setText(getResources().getString(R.string.color));
                }else if(watermarkPreset.getStyleOpacity() == 1){
                    LinearLayout hueHolder = presetDialog.findViewById(R.id.hueLayout);
                    TextView hueTextView = presetDialog.findViewById(R.id.hueText);
                    TextView hueValueTextView = presetDialog.findViewById(R.id.hue);
                    hueHolder.setVisibility(View.VISIBLE);
                    hueTextView.setText(getResources().getString(R.string.hue));
                    hueValueTextView.setText((CharSequence) customWmItems.get(getResources().getString(R.string.hue)));
                }else{
                    LinearLayout colorLayout = presetDialog.findViewById(R.id.colorLayout);
                    TextView colorTextView = presetDialog.findViewById(R.id.colorText);
                    ImageView colorImageView = presetDialog.findViewById(R.id.color);
                    TextView colorValueTextView = presetDialog.findViewById(R.id.colorCode);
                    colorLayout.setVisibility(View.VISIBLE);
                    colorTextView.setText(getResources().getString(R.string.color));
                    colorImageView.setBackgroundColor(watermarkPreset.getStyleHue());
                    colorValueTextView.setText(formatColorHex(watermarkPreset));
                }
                LinearLayout opacityHolder = presetDialog.findViewById(R.id.opacityLayout);
                TextView opacityTextView = presetDialog.findViewById(R.id.opacityText);
                TextView opacityValueTextView = presetDialog.findViewById(R.id.opacity);
                opacityHolder.setVisibility(View.VISIBLE);
                opacityTextView.setText(getResources().getString(R.string.opacity));
                opacityValueTextView.setText((CharSequence) customWmItems.get(getResources().getString(R.string.opacity)));
                final EditText presetName = presetDialog.findViewById(R.id.presetName);
                presetName.getTextSize();
                TextView nameText = presetDialog.findViewById(R.id.nameText);
                nameText.setText(getResources().getString(R.string.name) + " :");
                final ImageView presetLock = presetDialog.findViewById(R.id.presetOkLock);
                // The default name is the localized freestyle label followed by a number. The
                // number starts one past the count of presets of this type and grows until the
                // name is unused. With 3 presets where "… 4" is already taken, the loop tries 4
                // and then 5.
                final TemplateDatabaseHelper db = TemplateDatabaseHelper.create(this);
                String presetTitle;
                int nextNum = db.countPresetsByStyle(watermarkPreset.getStyleType());
                do {
                    nextNum++;
                    presetTitle = getResources().getString(R.string.txt_freestyle) + " " + nextNum;
                } while (db.presetNameExists(presetTitle));
                presetName.setText(presetTitle);
                presetName.setSelection(presetTitle.length());
                presetName.setText(presetTitle);
                presetName.setSelection(presetTitle.length());

                if(app != null && app.isPremiumAvailable()){
                    presetLock.setVisibility(View.GONE);
                }else{
                    presetLock.setVisibility(View.VISIBLE);
                }
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Premium is checked again at click time because a PremiumActivity result
                        // (1017) can change it while the dialog is still open.
                        if(app != null && app.isPremiumAvailable()){
                            try{
                                if(!presetName.getText().toString().equals("")){
                                    watermarkPreset.setTitle(String.valueOf(presetName.getText()));
                                    // A result of -1 is treated as a duplicate and shown as an
                                    // error on the name field. Any other id is linked to the
                                    // preset, added to the editor, and stored on the current item.
                                    long id =  db.savePresetIfNew(watermarkPreset);
                                    if(id != -1){
                                        watermarkPreset.setIndex((int) id);
                                        editorController.addStyle(watermarkPreset);
                                        ((EditSettings)watermarks.get(selectedIndex)).setStyle((int)id);
                                        presetDialog.dismiss();
                                    }else{
                                        presetName.setError(getString(R.string.preset_already_exits));
                                    }
                                }else{
                                    Toast.makeText(AddWatermarkVideo.this, getResources().getString(R.string.enter_some_preset_name), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            // Non-premium users go to PremiumActivity with request 1017.
                            // onActivityResult then hides or shows the lock icon on this same
                            // dialog.
                            Intent i = new Intent(AddWatermarkVideo.this, PremiumActivity.class);
                            i.putExtra("showRewardVideoDialog", false);
                            startActivityForResult(i, 1017);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presetDialog.dismiss();
                    }
                });
                presetDialog.show();
                presetName.requestFocus();
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
            // Clearing the field on dismiss lets the next commit2 build a fresh dialog.
            presetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    presetDialog = null;
                }
            });
        }
    }


    /**
     * Shows preview controls after starting the panel transition
     */
    private boolean showPreviewControls(){
        // The transition starts before any visibility change, so ChangeBounds animates the
        // resulting resize of relativeFrame.
        beginPanelTransition();
        ((RelativeLayout)findViewById(R.id.controlPanelVideoContainer)).setVisibility(View.GONE);
        // Preview mode shows the apply button in place of the preview button and hides the control
        // panel.
        findViewById(R.id.btn_apply_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_preview_rl).setVisibility(View.GONE);
        return true;
    }
    /**
     * Shows a dialog telling that a video is already being processed
     */
    private void showProcessDialog(){
        // Shown by startVideoEncoding when VideoEncodeService is already running. The new job is
        // not started, and processing has already been cleared.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.process_running_dialog);

        dialog.setCancelable(false);

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(dialog.getWindow() != null){
            dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    /**
     * Shows error dialog when the device is not supported
     */
    private void showNotSupportedDialog(){

        // Reached through onDeviceSupportChecked(false). Its only button closes the activity.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogue);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        TextView header = (TextView) dialog.findViewById(R.id.txtapp);
        TextView txt = (TextView) dialog.findViewById(R.id.txt);

        header.setText(getResources().getString(R.string.not_supported));
        txt.setText(getResources().getString(R.string.device_not));

        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        ok.setText(getResources().getString(R.string.ok));

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.slide_down);
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setVisibility(View.GONE);

        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    /**
     * Adds the watermark view to the frame layout
     *
     * @param watermarkUrl Path of the watermark (not used)
     */
    private void addWatermarkView(String watermarkUrl){
        // Adds the sticker only when the frame is empty, so a repeated call cannot stack a second
        // StickerView. It reads watermarks.get(selectedIndex), so CreateWatermarkTask must have
        // filled that entry first.
        if(watermarkFrame.getChildCount() == 0){
            final StickerView watermarkView = new StickerView(this);
            watermarkView.setParentSize(watermarkFrame.getWidth(), watermarkFrame.getHeight());
            watermarkView.setStickerViewListener(this);
            watermarkView.setDrawWithPath(false);
            watermarkView.setComponentInfo(((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle(), false, true);
            watermarkView.setBorderVisibility(true);
            watermarkFrame.addView(watermarkView);
            if(editorController != null) {
                // Posted so that watermarkView.getWidth and getMainWidth return measured sizes
                // before the editor panel is seeded.
                watermarkView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Seeds the editor panel from the stored item. setLayer gets the opacity,
                        // setStartX the color mode, setStartY the color, setWidth the hue,
                        // setVolume the rotation and setIndex the preset id. setVisibleState and
                        // setLocked build the same object, so keep all three in step.
                        OverlayConfig wSettings = new OverlayConfig();
                        wSettings.setMode(LayoutStyle.FREESTYLE);
                        wSettings.setLayer(((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity());
                        wSettings.setStartX(getWatermarkPlacement());
                        wSettings.setStartY(((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcColor());
                        wSettings.setWidth(((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcHue());
                        wSettings.setVolume((int)((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getRotation());
                        wSettings.setIndex(((EditSettings)watermarks.get(selectedIndex)).getStyle());

                        // Twice 30 dp, the border the sticker draws on each side. setSpeed gets
                        // three times the content width plus that border, and setScale gets the
                        // current view width.
                        int buttonsPadding = DeviceUtils.dpToPx(AddWatermarkVideo.this, 30) * 2;
                        wSettings.setScale(Math.round(watermarkView.getWidth()));
                        wSettings.setOpacity((float) buttonsPadding);
                        wSettings.setSpeed(Math.round(watermarkView.getMainWidth() * 3 + buttonsPadding));
                        editorController.applyTool(wSettings);
                    }
                });
            }
        }
    }

    /**
     * Shows generic error dialog with optional report button
     */
    private void showErrorDialog(String title, String errorMsg, String errorMessage, boolean report){
        // errorMessage is only logged and appended to the report email. errorMsg is the text the
        // user sees.
        Log.i("errorMessage", "" + errorMessage);
        final Dialog errorDialog = new Dialog(AddWatermarkVideo.this, R.style.CustomDialogue);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setCancelable(false);
        errorDialog.setContentView(R.layout.error_dialog);

        TextView txtapp = (TextView) errorDialog.findViewById(R.id.txtapp);
        TextView txt = (TextView) errorDialog.findViewById(R.id.txt);

        txtapp.setText(title);
        txt.setText(errorMsg);

        Button btnOk = (Button) errorDialog.findViewById(R.id.btn_ok);
        // In report mode the OK button carries the "no" label, and pressing it cancels the
        // encoding notification and closes the activity. Otherwise it just closes the dialog.
        if(report){
            btnOk.setText(getResources().getString(R.string.no1));
        }else{
            btnOk.setText(getResources().getString(R.string.ok));
        }
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if(report){
                    ((NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                    finish();
                    overridePendingTransition(0, R.anim.slide_down);
                }

            }


        });

        Button report_bug = (Button) errorDialog.findViewById(R.id.btn_cancel);
        report_bug.setText(getResources().getString(R.string.report_us));
        if(report){
            report_bug.setVisibility(View.VISIBLE);
        }else{
            report_bug.setVisibility(View.GONE);
        }

        // The report button cancels the notification and opens a mail app with the error details
        // and device info in the body.
        report_bug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                ((NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The
                // recipient comes from a string resource.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:"));
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.developer_mail)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+ " V4.9" + " 44");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_message)
                        + "\n\n"+ errorMessage + "\n\n" + getResources().getString(R.string.do_not_edit_info)
                        + "\n" + DeviceUtils.deviceInfo(AddWatermarkVideo.this));
                // Started for result 1111, so onActivityResult finishes this activity whenever the
                // mail app returns, whatever the result code.
                try {
                    startActivityForResult(sendIntent, 1111);
                } catch (ActivityNotFoundException ex) {
                    ErrorLogger.logError(ex, "Exception");
                }

            }
        });


        errorDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if(errorDialog.getWindow() != null){
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        errorDialog.show();
    }

    /**
     * Checks if a click should be allowed based on time elapsed
     *
     * @return true if click is allowed, false if it should be ignored
     */
    private boolean isClickAllowed(){
        // Accepts a click only when a full second has passed since the last accepted one. After a
        // click at 5000 ms, a click at 5600 ms is rejected and one at 6100 ms is accepted. A
        // rejected click does not move the stamp.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 1000){
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Restores watermark view from animated state to interactive state.
     * Called when leaving the preview to return the watermark
     * to its normal interactive state with borders and touch handling
     */
    private void restoreWatermarkView(){

        try{
            // Clears the running TranslateAnimation first. Border and edit handles come back only
            // outside preset mode, which keeps the sticker locked.
            StickerView v = (StickerView) watermarkFrame.getChildAt(0);
            v.setAnimation(null);
            if(!inPresetMode){
                v.setBorderVisibility(true);
                v.setEditMode(true);
            }
            // Moves the sticker back to the position saved before the animation moved it
            // off-screen, then arms saveWatermarkPosition for the next preview.
            if(!needsPositionSave){
                v.setX(savedX);
                v.setY(savedY);
                needsPositionSave = true;
            }
        }catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
        }

    }
    /**
     * Set by removeItem when a preset is applied, and cleared by setVisibleState and setLocked.
     * While it is set, the preview button only resets the editor panel.
     */
    private boolean inPresetMode = false;
    private void initTouchListener(){
        // Installed on watermarkFrame by setWatermarkLocked(true). Each touch resets the editor
        // panel, and returning true consumes the event.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editorController.reset();
                return true;
            }
        };
    }
    /**
     * Saves color settings to the selected watermark item
     *
     * @param hue The hue progress value
     * @param color The ARGB color value
     * @param colorType Type of color ("white" or "colored")
     * @param opacity The opacity value
     */
    private void saveWatermarkSettings(int hue, int color, String colorType, int opacity){
        // Writes color, color type, hue and opacity into the ComponentInfo of the current item,
        // then stores that object back on the item.
        ComponentInfo wp =  ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle();
        wp.setStcColor(color);
        wp.setColorType(colorType);
        wp.setStcHue(hue);
        wp.setStcOpacity(opacity);
        ((EditSettings)watermarks.get(selectedIndex)).setOverlayStyle(wp);
    }

    /**
     * Changes the watermark image/template and updates the watermark view
     *
     * @param tempId Template ID (or -1 for custom uri)
     * @param tempUri Custom URI for the watermark image (null if using templateId)
     */
    private void changeWatermark2(int tempId, Uri tempUri) {
        // Swaps the watermark image for a template id or a picked URI while keeping the sticker's
        // center. tempId is -1 when a URI is used.
        EditSettings item = (EditSettings) watermarks.get(selectedIndex);
        String path = null;
        // Clearing the bounds first makes createWatermarkBitmap compute a fresh transparent-edge
        // crop for the new image and record its offsets. Without it, the previous image's crop
        // would be applied.
        item.setBounds(null);
        Bitmap bitmap = createWatermarkBitmap(tempId, tempUri, true);
        watermarkBitmap = bitmap;
        if(bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = watermarkBitmap.getHeight();
            ((EditSettings)watermarks.get(selectedIndex)).setDelay(watermarkBitmap.getWidth());
            ((EditSettings)watermarks.get(selectedIndex)).setFadeOut(watermarkBitmap.getHeight());
            ((EditSettings)watermarks.get(selectedIndex)).setOverlayUri(tempUri);
            ((EditSettings)watermarks.get(selectedIndex)).setKind(tempId);
            // File path lookup tries ImageUtils2 first and falls back to
            // ImageUtils.getRealPathFromURI. For a template the path stays null.
            if (tempUri != null) {
                path = ImageUtils2.getImagePathFromUri(this, tempUri, new ErrorLogger());
                if (path == null) {
                    path = ImageUtils.getRealPathFromURI(tempUri, this);
                }
            }
            ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().setStkrPath(path);
            ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().setTemplateId(tempId);

            // Only a FREESTYLE item that already has a sticker is refitted. The others just keep
            // the new bitmap and settings.
            if ("FREESTYLE".equals(((EditSettings) watermarks.get(selectedIndex)).getLayoutMode()) && watermarkFrame.getChildCount() > 0) {
                StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
                ComponentInfo wp = watermarkView.getComponentInfo(false);

                float oldX = wp.getPosX();
                float oldY = wp.getPosY();
                float oldWidth = wp.getWidth();
                float oldHeight = wp.getHeight();

                float newWidth, newHeight;
                float[] dimen = JniUtils.getResizeDimensFloatJni(
                        this, bitmapWidth, bitmapHeight, oldWidth, oldHeight);
                newWidth = dimen[0];
                newHeight = dimen[1];

                // Keeps the center fixed: each offset grows by half the size change. An old
                // 200×100 box at (50, 40) that becomes 160×100 moves to (70, 40).
                wp.setPosX(oldX + (oldWidth - newWidth) / 2);
                wp.setPosY(oldY + (oldHeight - newHeight) / 2);
                wp.setWidth(Math.round(newWidth));
                wp.setHeight(Math.round(newHeight));
                wp.setTemplateId(tempId);
                wp.setStkrPath(path);

                watermarkView.setDrawWithPath(false);
                watermarkView.setComponentInfo(wp, true, false);

                // Posted so that onTouchUp runs after the new layout. It writes the refitted box
                // and grid cell into the stored item and resets a linked preset when the position
                // changed.
                watermarkFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        StickerView v = (StickerView) watermarkFrame.getChildAt(0);
                        if (v != null) {
                            onTouchUp(v);
                        }
                    }
                });
            }
        } else {
            // A null bitmap leaves the old watermark in place and only shows a toast and logs the
            // failure.
            Toast.makeText(this, getResources().getString(R.string.picUpImg), Toast.LENGTH_SHORT).show();
            ErrorLogger.logError(new RuntimeException("Generated Bitmap is null at change watermark AddWatermarkVideo"), "Generated Bitmap is null at change watermark (Method: private void changeWatermark(int tempId, Uri tempUri))");
        }

    }


    /**
     * Applies a solid color picked in the editor. The watermark switches to "white" mode, which
     * saveAndEncode draws as the color's RGB over the image's alpha.
     */
    private void changeWatermarkColor(int pixel){
        int alpha = Color.alpha(pixel);
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        // The display color is made fully opaque, because opacity is handled separately through
        // the alpha progress.
        int colorFull = Color.argb(255, r, g, b);
        int progress = ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity();
        // A pixel value of 0 means transparent. It keeps alpha 0 in the color, and alpha is
        // derived from the current opacity instead: 75% gives 191.
        if(pixel == 0){
            colorFull = Color.argb(alpha, r, g, b);
            alpha = (int) (((float)progress/100.0f)*255.0f);
        }
        Log.i("color_argb", alpha + " opacity " + progress + " r " + r + " g " + g + " b " + b + " pixel " + pixel + " color " + colorFull);
        // When alpha and the opacity percent differ, opacity is recomputed from alpha. An opaque
        // pick (alpha 255) sets 100%, and alpha 128 sets 50%.
        if(progress != alpha){
            progress = (int) (((float)alpha/255.0f)*100.0f);
        }
        Log.i("color_argb1", progress + "");
        View view = watermarkFrame.getChildAt(0);
        if(view instanceof StickerView){
            ((StickerView) view).setHueProg(1);
            ((StickerView) view).setColorType("white");
            ((StickerView) view).setColor(colorFull);
            ((StickerView) view).setAlphaProg(progress);
        }
        // The editor controls and the stored settings are updated together, so a later refresh
        // shows the same values.
        editorController.setOpacity(progress);
        editorController.setHue(1);
        editorController.setSelectedColor(colorFull);
        saveWatermarkSettings(1, colorFull, "white", progress);
    }

    /**
     * Saves the current watermark position for preview animations
     */
    private void saveWatermarkPosition(){
        // Records the home position only when none is stored. Each time the preview loops back to
        // startPreview, the sticker is off-screen, and this check keeps that start point from
        // being saved as home.
        StickerView v = (StickerView) watermarkFrame.getChildAt(0);
        v.setAnimation(null);
        if(needsPositionSave){
            savedX = v.getX();
            savedY = v.getY();
            needsPositionSave = false;
        }
    }

    /**
     * Applies color settings to the watermark view
     *
     * @param color The ARGB color value
     * @param hueProgW The hue progress
     * @param alphaProg The opacity value
     * @param colorType The type of color ("colored" or "white")
     */
    private void applyColorSettings(int color, int hueProgW, int alphaProg, String colorType) {
        ((StickerView) watermarkFrame.getChildAt(0)).setColor(color);
        ((StickerView) watermarkFrame.getChildAt(0)).setColorType(colorType);
        ((StickerView) watermarkFrame.getChildAt(0)).setHueProg(hueProgW);
        ((StickerView) watermarkFrame.getChildAt(0)).setAlphaProg(alphaProg);

    }

    /**
     * Applies colored watermark settings
     *
     * @param currentMode The current watermark tab
     */
    private void applyColoredWatermark(LayoutStyle currentMode) {
        // Returns the watermark to its own colors: color 0, default hue, "colored" type. The
        // current opacity is kept.
        int progress = ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity();
        applyColorSettings(0, HUE_DEFAULT, progress, "colored");
        editorController.setHue(HUE_DEFAULT);
        editorController.setSelectedColor(0);
        saveWatermarkSettings(HUE_DEFAULT, 0, "colored", progress);
    }

    /**
     * Creates video watermark parameters with actual video dimensions
     */
    private VideoParams buildVideoParams() {
        // Converts the on-screen sticker box into video-pixel parameters for the encoder. It
        // depends on scaledWidth and scaledHeight matching the preview size.
        VideoParams vParams = new VideoParams();
        ComponentInfo wp = ((StickerView) watermarkFrame.getChildAt(0)).getComponentInfo(false);

        // The animation code sets borderPadding to 30 dp. Resetting it to 0 here takes the
        // component box as it is.
        borderPadding = 0.0f;
        float initX0 = wp.getPosX() + borderPadding;
        float initY0 = wp.getPosY() + borderPadding;
        float initW = wp.getWidth() - borderPadding * 2;
        float initH = wp.getHeight() - borderPadding * 2;
        float angle = wp.getRotation();
        float yRotation = wp.getYRotation();

        // Fits the source bitmap into the box, then centers the fitted image, so the encoder gets
        // the drawn image and not the empty margin.
        float[] optDimen = ImageUtils.getOptimizedDimen(this, bitmapWidth, bitmapHeight, initW, initH);
        float newW = optDimen[0];
        float newH = optDimen[1];

        initX0 += (initW - newW) / 2;
        initY0 += (initH - newH) / 2;

        // Rotating the rectangle about its center and calling mapRect gives the axis-aligned
        // bounds of the rotated image. A 100×50 image turned 90° gives 50×100 bounds.
        Matrix matrix = new Matrix();
        RectF rectF = new RectF(initX0, initY0, initX0 + newW, initY0 + newH);
        matrix.postRotate(angle, initX0 + newW / 2, initY0 + newH / 2);
        matrix.mapRect(rectF);

        float minX = Math.min(rectF.left, rectF.right);
        float maxX = Math.max(rectF.left, rectF.right);
        float minY = Math.min(rectF.top, rectF.bottom);
        float maxY = Math.max(rectF.top, rectF.bottom);

        // Scales preview pixels to video pixels. With a 1920-wide video shown 960 wide, the factor
        // is 2, so a 150 px bound becomes 300.
        float width = (maxX - minX) * (videoWidth / scaledWidth);
        float height = (maxY - minY) * (videoHeight / scaledHeight);

        int hue = wp.getStcHue();
        // Opacity percent becomes a 0–1 fraction, so 75 becomes 0.75.
        float opacityProg = ((float) wp.getStcOpacity()) / 100;

        //Padding
        float[] resizedPad = JniUtils.getResizeDimensReverseJni(this, videoWidth, videoHeight, width, height);
        // Padding is the difference between the size returned by getResizeDimensReverseJni and the
        // bound size, in video pixels.
        int lp = (int) (resizedPad[0] - width);
        int tp = (int) (resizedPad[1] - height);

        vParams.setX(minX * (videoWidth / scaledWidth));
        vParams.setY(minY * (videoHeight / scaledHeight));
        vParams.setWidth(width);
        vParams.setHeight(height);
        vParams.setRotation(angle);
        vParams.setYRotation(yRotation);
        vParams.setHue(hue);
        vParams.setHueType(HUE_DEFAULT);
        vParams.setColorMode(COLOR_MODE_TRANSPARENT);
        vParams.setOpacity(opacityProg);
        vParams.setPaddingX(lp);
        vParams.setPaddingY(tp);

        return vParams;
    }

    /**
     * Deletes a file and notifies the media scanner
     *
     * @param uri URI of the file to delete
     * @return true if deletion was successful
     */
    private boolean deleteFileAndNotify(Uri uri) {
        try{
            // Treats the URI path as a file path. After deleting, it broadcasts a media-scan
            // request so media listings drop the entry. It returns false when the file is missing
            // or an error is caught.
            File fDelete = new File(uri.getPath());
            if (fDelete.exists()) {
                boolean status = fDelete.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fDelete)));
                return status;
            }
        }catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
        }
        return false;
    }

    /**
     * Starts the video encoding service with watermark settings
     *
     * @param animationType Selected watermark animation
     * @param vParams Video parameters including position and transformations
     * @param delay Start time in seconds
     * @param keepThis Display duration in seconds
     */
    private void startVideoEncoding(int animationType, VideoParams vParams, int delay, int keepThis) {

        // Output goes to a fixed subfolder of ScreenUtils.getOutputDir. If the folder cannot be
        // created, a report dialog opens and nothing is encoded.
        File file = new File(ScreenUtils.getOutputDir(), "Add Watermark");
        if (!file.exists() && !file.mkdirs()) {
            Log.d("", getResources().getString(R.string.directory_error));
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_error), Toast.LENGTH_LONG).show();
            String errorMessage = getResources().getString(R.string.directory_error) + " Dir : " +  file.getAbsolutePath();
            showErrorDialog(getResources().getString(R.string.error1), getResources().getString(R.string.report_issue_msg), errorMessage, true);
            return;
        }
        String oldPath = videoPath;
        // The output name uses the current millisecond time. If that file already exists, one new
        // stamp is taken.
        long randnum = System.currentTimeMillis();
        File dir = new File(file, "video_watermark" + randnum + ".mp4");
        if(dir.exists()){
            randnum = System.currentTimeMillis();
            dir = new File(file, "video_watermark" + randnum + ".mp4");
        }
        Log.d("video", "startTrim: src: " + outputPath);
        Log.d("video", "startTrim: dest: " + dir.getAbsolutePath());
        Log.d("video", "startTrim: dest: " + oldPath);
        String newPath = dir.getAbsolutePath();
        // The duration is whole seconds from readVideoMetadata, already truncated.
        int durationSeconds = (int) videoDurationSeconds;

        VideoProperty videoProperty = new VideoProperty();
        videoProperty.setInputPath(oldPath);
        // outputPath is the watermark file that saveWatermarkBitmap wrote just before this call.
        videoProperty.setWatermarkPath(outputPath);
        videoProperty.setOutputPath(newPath);
        videoProperty.setX(vParams.getX());
        videoProperty.setY(vParams.getY());
        videoProperty.setWidth(vParams.getWidth());
        videoProperty.setHeight(vParams.getHeight());
        videoProperty.setRotation(vParams.getRotation());
        videoProperty.setYRotation(vParams.getYRotation());
        videoProperty.setHue(vParams.getHue());
        videoProperty.setHueType(vParams.getHueType());
        videoProperty.setColorMode(vParams.getColorMode());
        videoProperty.setOpacity(vParams.getOpacity());
        videoProperty.setVideoDuration(durationSeconds);
        videoProperty.setAnimationType(animationType);
        videoProperty.setDelay(delay);
        videoProperty.setDisplayDuration(keepThis);
        videoProperty.setPaddingX(vParams.getPaddingX());
        videoProperty.setPaddingY(vParams.getPaddingY());
        // audioTrack holds the animation repeat mode from setSnap: 1 matches Animation.RESTART and
        // 2 matches Animation.REVERSE.
        videoProperty.setRepeatMode(audioTrack);
        videoProperty.setQuality(ScreenUtils.defaultQuality);
        videoProperty.setOddDimensions(hasOddDimensions);

        videoProperties.add(videoProperty);

        // Only one encode runs at a time. When the service is already running, the job is only
        // reported as busy.
        if(!isServiceRunning(VideoEncodeService.class)){
            Intent service = new Intent(AddWatermarkVideo.this, VideoEncodeService.class);
            service.putExtra("videoProperty", videoProperty);
            startService(service);
            showProcessingDialog();
        }else{
            processing = false;
            showProcessDialog();
        }
    }

    /**
     * Creates a watermark bitmap from template or URI
     *
     * @param tempId Template ID
     * @param tempUri Custom URI for the watermark image
     * @param crop Whether to crop transparent edges of a custom image
     * @return Generated watermark bitmap or null if error
     */
    private Bitmap createWatermarkBitmap(int tempId, Uri tempUri, boolean crop){
        // Custom images are cropped to their opaque area unless stored crop bounds exist. Template
        // renders are cropped unless the item already has a crop rectangle.
        boolean cropTransparent = true;
        try{
            Bitmap bmp;
            float bmpWidth;
            float bmpHeight;
            if(tempUri != null){
                // A picked image is loaded scaled to the screen size, and its own size becomes the
                // reference for the crop fractions.
                bmp = BitmapUtils.loadBitmapFromUri(this, tempUri, screenWidth, screenHeight, new ErrorLogger());
                bmpWidth = bmp.getWidth();
                bmpHeight = bmp.getHeight();
                // Stored bounds are fractions from an earlier crop. getOptimizedRectJni turns them
                // back into pixels for this bitmap, and the transparent-edge crop is skipped.
                if(watermarks != null && ((EditSettings) watermarks.get(selectedIndex)).getBounds() != null){
                    RectF rectF = ((EditSettings) watermarks.get(selectedIndex)).getBounds();
                    float[] optimizedRect = JniUtils.getOptimizedRectJni(this, rectF.left, rectF.top, rectF.right, rectF.bottom, bmpWidth, bmpHeight);
                    bmp = Bitmap.createBitmap(bmp, (int) optimizedRect[0], (int) optimizedRect[1], (int) optimizedRect[2], (int) optimizedRect[3]);
                    cropTransparent = false;
                }else{
                    cropTransparent = crop;
                }
            }else{
                Log.i("DataTempalte", ((EditSettings)watermarks.get(selectedIndex)).getKind() + " tempaleId " + tempId);
                PosterRenderer generator;
                // When the item already renders this same template, the size is recomputed from
                // the item's stored frame and box, but is never below maxDimension. A new or
                // different template is rendered at maxDimension.
                if (((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle() != null && tempId == ((EditSettings)watermarks.get(selectedIndex)).getKind()) {
                    EditSettings item = (EditSettings) watermarks.get(selectedIndex);
                    float fontSize = JniUtils.getOptimizedWmDimensionFreeStyle(this, item.getIndex(), item.getColorIndex(), item.getIndex(), item.getColorIndex(),
                            item.getOverlayStyle().getWidth(), item.getOverlayStyle().getHeight(), item.getOffsetX(), item.getOffsetY(), screenWidth);
                    bmpWidth = Math.max(maxDimension, fontSize);
                    RectF cropRect = item.getBounds();
                    RectF docRect;
                    if(cropRect != null){
                        float[] optimizedRectJni1 = JniUtils.getOptimizedRectJni(this, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, bmpWidth, bmpWidth);
                        docRect = new RectF();
                        docRect.left = optimizedRectJni1[0];
                        docRect.top = optimizedRectJni1[1];
                        docRect.right = optimizedRectJni1[2];
                        docRect.bottom = optimizedRectJni1[3];
                    }else{
                        docRect = null;
                    }
                    // Templates render square, bmpWidth by bmpWidth. A stored crop rectangle is
                    // passed in pixels, and without one the renderer's last flag is true.
                    generator = new PosterRenderer(this, bmpWidth, bmpWidth, null, false, 160, docRect, docRect == null);
                    if(cropRect != null){
                        cropTransparent = false;
                    }
                }else{
                    generator = new PosterRenderer(this, maxDimension, maxDimension, null, false, 160, null, true);
                    bmpWidth = maxDimension;
                }
                // Template output is square, so the height used for the crop fractions equals the
                // width.
                bmpHeight = bmpWidth;
                bmp = generator.renderTemplate(tempId);
            }

            RectF cropRect = new RectF();
            Bitmap result;
            if(bmp != null){
                if(cropTransparent){
                    RectF rect = ImageUtils.getNonTransparentArea(bmp);
                    // The crop rect is kept as fractions of the source. On a 1000×1000 render with
                    // opaque pixels from 100 to 900, left becomes 0.1 and right, which holds the
                    // width, 0.8.
                    cropRect.left = rect.left/bmpWidth;
                    cropRect.top = rect.top/bmpHeight;
                    cropRect.right = rect.right/bmpWidth;
                    cropRect.bottom = rect.bottom/bmpHeight;
                    result = Bitmap.createBitmap(bmp, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                }else{
                    result = bmp;
                }
                // Stores the result in the shared field even when this runs on
                // CreateWatermarkTask's background thread.
                watermarkBitmap = result;
            }else{
                result = null;
            }
            // Percent of the source kept after cropping. An 800-wide crop of a 1000-wide source
            // gives 80.
            float percentW = ((float) result.getWidth() / bmp.getWidth()) * 100;
            float percentH = ((float) result.getHeight() / bmp.getHeight()) * 100;
            // The crop and offsets are recorded only when the item has no bounds yet. The first
            // crop becomes the item's reference, and changeWatermark2 clears the bounds to force a
            // new one.
            if(watermarks.size() > 0 && ((EditSettings)watermarks.get(selectedIndex)).getBounds() == null) {
                ((EditSettings)watermarks.get(selectedIndex)).setOffsetX(percentW);
                ((EditSettings)watermarks.get(selectedIndex)).setOffsetY(percentH);
                ((EditSettings)watermarks.get(selectedIndex)).setBounds(cropRect);
            }
            return result;
        }catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
            return null;
        }
    }

    /**
     * Converts color value to hexadecimal string format
     *
     * @param preset WatermarkPreset containing color information
     * @return Color as hex string (e.g., "#RRGGBB")
     */
    private String formatColorHex(ColorStyle preset) {
        // Masking with 0xFFFFFF drops alpha before formatting, so 0xFF3366CC becomes "#3366CC".
        return String.format("#%06X", (0xFFFFFF & preset.getStyleHue()));
    }

    /**
     * Calculates the color mode of the selected watermark
     *
     * @return 0 = no color, 1 = hue, 2 = solid color
     */
    private int getWatermarkPlacement() {
        // Returns the color mode and not a placement. A solid color gives 2. Color 0 gives 0 when
        // the hue is between 1 and 5, and 1 otherwise. The defaults, color 0 and hue 1, give 0.
        EditSettings item = (EditSettings) watermarks.get(selectedIndex);
        int color = item.getOverlayStyle().getStcColor();
        int hue = item.getOverlayStyle().getStcHue();

        if(color == COLOR_MODE_TRANSPARENT){
            if(hue >= 1 && hue <= 5){
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Formats a value as a rounded percentage of a total
     */
    private String formatPercent(float value, float total) {
        // Rounds the ratio to a whole percent: 120 of 480 gives "25 %".
        return Math.round((value / total) * 100) + " %";
    }

    /**
     * Application context for accessing global app state
     */
    private AddWatermarkApplication app = null;

    /**
     * Retrieves video metadata using MediaMetadataRetriever
     *
     * @param videoPath Path to the video file
     * @return Array containing [width, height, rotation] or null if error occurs
     */
    private float[] readVideoMetadata(String videoPath) {
        // Returns the raw width, height and rotation. init swaps the width and height for rotated
        // video.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            retriever.setDataSource(videoPath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.i("videoProperties", width + " " + height + "   " + videoRotation);
            // A missing duration makes parseLong throw. The catch returns null, and init then
            // shows the upload error.
            long timeInMillisec = Long.parseLong(time);
            // Whole seconds are truncated, so 65 432 ms gives 65 s, and the label becomes
            // "00:01:05".
            videoDurationSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillisec);

            durationText = String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(timeInMillisec),
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillisec) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillisec) % TimeUnit.MINUTES.toSeconds(1));

            // An odd width or height, such as 1081, sets hasOddDimensions for the encoder.
            if(Float.parseFloat(width)%2 > 0 || Float.parseFloat(height)%2 > 0){
                hasOddDimensions = true;
            }
            durationView.setText("" + durationText);
            return new float[]{Float.parseFloat(width), Float.parseFloat(height), Float.parseFloat(videoRotation)};
        }catch (Exception | Error e){
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
            return null;
        }finally{
            // The retriever is released in finally, so it is freed on both success and failure.
            try{
                retriever.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Hides the back and preview buttons
     */
    private void hideBackButtons(){
        // Called while an editor panel edit is open, so the user cannot leave or start a preview
        // in the middle of it.
        findViewById(R.id.btn_back_rl).setVisibility(View.GONE);
        findViewById(R.id.btn_preview_rl).setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard
     */
    private void hideKeyboard(){
        // Hiding the keyboard needs a window token from the focused view. Without a focused view
        // nothing happens.
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Checks if notification permission is granted
     */
    private boolean hasNotificationPermission(){
        // Below API 33 there is no runtime notification permission, so the check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)== PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Launcher for the notification permission request
     */
    private final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted));

    /**
     * Handles result of notification permission request
     */
    private void onNotificationPermissionResult(Boolean isGranted){
        // When the permission is granted while an encode is running, the service is started again
        // with the "Notification" extra. Either way, the user is sent on to the main screen.
        if(isGranted && isServiceRunning(VideoEncodeService.class)){
            Intent i = new Intent(this, VideoEncodeService.class);
            i.putExtra("Notification", true);
            startService(i);
        }
        returnToMain();
    }

    /**
     * Navigates back to main activity
     */
    private void returnToMain(){
        // Navigates only while the encoding service runs. CLEAR_TOP with SINGLE_TOP reuses an
        // existing main activity and passes progress=true.
        if(isServiceRunning(VideoEncodeService.class)){
            Intent in = new Intent(getApplicationContext(),MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("progress", true);
            startActivity(in);
            finish();
            overridePendingTransition(0, R.anim.slide_down);
        }
    }

    /**
     * BroadcastReceiver for encoding progress updates from the service
     */
    private boolean receiverRegistered = false;
    /**
     * Receives "myBroadcastAddWatermark" broadcasts from the encoding service after start
     * registers it. Each carries the progress, a time or status text, the output path and the
     * output URI.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle= intent.getExtras();
            if(bundle!=null){
                int process = bundle.getInt("progress");
                String time = bundle.getString("time");
                String pathVideo = bundle.getString("pathVideo");
                videoUri = bundle.getParcelable("videoUri");

                progressBar.setProgress(process);
                // "Failed" is the failure marker. The partial output is deleted, and a report
                // dialog lists the input and output paths and their file states.
                if(time.equals("Failed")){
                    String errorMessage = bundle.getString("errorMessage");
                    processDialog.dismiss();
                    if(pathVideo != null){
                        deleteFileAndNotify(Uri.parse(pathVideo));
                    }
                    File outputDir = new File(ScreenUtils.getOutputDir(), "Add Watermark");
                    String message = "Input Path " + videoPath + " Output Dir: " + outputDir.getAbsolutePath() + "\n";
                    if(videoPath != null && !videoPath.equals("")){
                        File inputFile = new File(videoPath);
                        if(inputFile.exists()){
                            message = message + " Input File Exists: " + inputFile.exists() + "\n Input File is Readable: " + inputFile.canRead();
                        }else{
                            // When the input file is missing, the message is replaced rather than
                            // extended, so it names only that path and the output-folder details
                            // added below.
                            message = " Input File not Exists: " + videoPath;
                        }
                    }else{
                        message = " Can't create input file object. ";
                    }
                    if(outputDir.exists()){
                        message = message + "\n Output Directory Exists: " + outputDir.exists() + "\n Output Directory is Readable: " + outputDir.canRead() + "\n Output Directory is Writable: " + outputDir.canWrite();
                    }else{
                        message = message + "\n Output Directory not Exists: " + outputDir.getAbsolutePath();
                    }
                    showErrorDialog(getResources().getString(R.string.error1), getResources().getString(R.string.report_issue_msg), message+ "\n\n" + errorMessage, true);
                }else{
                    // Text with a percent sign is replaced by the numeric progress. Any other text
                    // means the saving stage: the header changes to saving_video once and the
                    // progress text is centered.
                    if(time.contains("%")){
                        time = process + "%";
                    }else{
                        if(((TextView)processDialog.findViewById(R.id.txtapp)).getText() != getResources().getString(R.string.saving_video)){
                            Log.i("SingleUpdate", "SingleUpdate");
                            ((TextView)processDialog.findViewById(R.id.txtapp)).setText(getResources().getString(R.string.saving_video));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            progressText.setLayoutParams(layoutParams);
                        }
                    }

                    progressText.setText(time);
                    // Completion needs both the process_complete text and progress 100. Then the
                    // tagged notification is cancelled, ShareActivity opens with the output, and
                    // processing is cleared.
                    if(time.equals(getResources().getString(R.string.process_complete)) && process == 100) {
                        progressText.setText(getResources().getString(R.string.process_complete));
                        processDialog.dismiss();

                        ((NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel("video", notificationId);

                        Intent intent2 = new Intent(AddWatermarkVideo.this, ShareActivity.class);
                        intent2.setData(videoUri);
                        intent2.putExtra("WhichActivity", "watermark");
                        intent2.putExtra("uri", pathVideo);
                        intent2.putExtra("isMediaPlayerMuted", muted);
                        startActivity(intent2);
                        overridePendingTransition(R.anim.slide_up, 0);
                        processing = false;
                    }
                }
            }
        }

    };

    /**
     * Synchronized method to start playback with progress tracking
     *
     * @param startDuration Start position in milliseconds
     * @param duration Total duration in seconds
     */
    private boolean isPlaying = false;
    /**
     * Acts as a toggle. If playback is already running it exits preview instead, and with no
     * player (after onPause) it does nothing. The duration argument is only logged.
     */
    private synchronized void startProgressUpdates(long startDuration, final long duration){

        if(isPlaying){
            exitEditMode();
            return;
        }
        if (videoPlayer == null) {
            return;
        }
        try{
            isPlaying = true;
            // Playback starts from startDuration. Any earlier polling runnable is removed first,
            // so only one loop updates the label.
            videoPlayer.seekAndPlay(startDuration);
            handler.removeCallbacks(progressRunnable);
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    long mediaPlayerCurrentPosition = videoPlayer.getPosition();
                    String currentTime = String.format(
                            "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(mediaPlayerCurrentPosition),
                            TimeUnit.MILLISECONDS.toMinutes(mediaPlayerCurrentPosition) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(mediaPlayerCurrentPosition) % TimeUnit.MINUTES.toSeconds(1));
                    durationView.setText(String.format("%s/%s", currentTime, durationText));
                    Log.i("SeekMinute ", mediaPlayerCurrentPosition +" totalDuration "+ duration);
                    // The loop reschedules itself every 100 ms until inEditMode is true. If
                    // playback is still flagged, that last tick calls exitEditMode to stop the
                    // player.
                    if(inEditMode){
                        if(isPlaying){
                            durationView.setText(durationText);
                            exitEditMode();
                        }
                    }else{
                        handler.postDelayed(this, PROGRESS_UPDATE_INTERVAL_MS);
                    }
                }
            };
            handler.postDelayed(progressRunnable, PROGRESS_UPDATE_INTERVAL_MS);
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    /**
     * Rescales a box measured in the current relativeFrame size to the frame size stored on the
     * item, then replaces the item. A 480×270 frame against a stored 960×540 doubles everything:
     * (100, 50) becomes (200, 100).
     */
    private void updateWatermarkProperties(int relativeWidth, int relativeHeight, ComponentInfo wmproperties){
        EditSettings item = (EditSettings)watermarks.get(selectedIndex);
        // getIndex and getColorIndex are read as the stored frame width and height. The rebuilt
        // item passes them back in the same constructor positions.
        float frameWidth = item.getIndex();
        float frameHeight = item.getColorIndex();

        float scaleX = frameWidth / relativeWidth;
        float scaleY = frameHeight / relativeHeight;

        float newX = wmproperties.getPosX() * scaleX;
        float newY = wmproperties.getPosY() * scaleY;
        float newHeight = wmproperties.getHeight() * scaleY;
        float newWidth = wmproperties.getWidth() * scaleX;

        wmproperties.setPosX(newX);
        wmproperties.setPosY(newY);
        wmproperties.setWidth(Math.round(newWidth));
        wmproperties.setHeight(Math.round(newHeight));

        int wmWidth = wmproperties.getWidth();
        int wmHeight = wmproperties.getHeight();
        int gridWidth = (int) frameWidth;
        int gridHeight = (int) frameHeight;
        // The grid cell is taken from the center of the rescaled box, using the stored frame size.
        int gridPos = JniUtils.getCurrentGridJni(this, (int) (wmproperties.getPosX() + wmWidth / 2), (int) (wmproperties.getPosY() + wmHeight / 2), gridWidth, gridHeight);
        // A new EditSettings carries every other field over unchanged. It takes templateId and
        // videoUri from the activity fields rather than from the item.
        watermarks.set(selectedIndex, new EditSettings(templateId, gridWidth, gridHeight, gridPos, videoUri, item.getOverlayUri(), wmproperties, item.getLayoutMode(), item.getTransition(), item.getTextSize(), item.getAngle(), item.getSpacing(), item.getDuration(), item.getRotation(), item.getOffsetX(), item.getOffsetY(), item.getBounds(), item.getAlpha(), item.getStyle(), item.getDelay(), item.getFadeOut()));
    }

    /**
     * Shows the video processing dialog
     */
    private void showProcessingDialog() {

        // progressText and progressBar are assigned here for progressReceiver, so this must run
        // before any broadcast is handled.
        processDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        processDialog.setContentView(R.layout.video_process_dialog);

        processDialog.setCancelable(false);

        TextView txtApp = (TextView) processDialog.findViewById(R.id.txtapp);
        progressText = (TextView) processDialog.findViewById(R.id.process_txt);

        txtApp.setText(getResources().getString(R.string.analyze_video));
        progressBar =(ProgressBar) processDialog.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // The notify button hides the dialog. It goes straight to the main screen when
        // notifications are allowed, and otherwise shows a rationale or asks for the permission
        // first.
        Button btnNotify = (Button) processDialog.findViewById(R.id.btn_notify);
        btnNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processDialog.dismiss();
                if(hasNotificationPermission()){
                    returnToMain();
                }else{
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        showNotificationPermissionDialog();
                    } else {
                        requestNotificationPermission();
                    }
                }
            }
        });

        if(processDialog.getWindow() != null){
            processDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
            processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            processDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        processDialog.show();
    }

    /**
     * Starts the async task to create the watermark bitmap
     */
    private void startWatermarkTask(){
        // An AsyncTask instance runs only once, so every retry needs a new task.
        watermarkTask = new CreateWatermarkTask(templateId);
        watermarkTask.execute();
    }

    /**
     * Locks or unlocks watermark editing
     *
     * @param lock true to lock, false to unlock
     */
    private void setWatermarkLocked(boolean lock){
        // Locking routes frame touches to touchListener and removes the border and edit handles.
        // Unlocking does the reverse. The state string is stored on the item either way, and the
        // frame must already hold the sticker.
        if (lock){
            watermarkFrame.setOnTouchListener(touchListener);
            StickerView v = (StickerView) watermarkFrame.getChildAt(0);
            v.setEditMode(false);
            v.setBorderVisibility(false);
            ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().setState("LOCKED");
        } else {
            watermarkFrame.setOnTouchListener(null);
            StickerView v = (StickerView) watermarkFrame.getChildAt(0);
            v.setEditMode(true);
            v.setBorderVisibility(true);
            ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().setState("UNLOCKED");
        }

    }

    /**
     * Task for creating watermark bitmap asynchronously
     */
    private class CreateWatermarkTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Renders the watermark and builds the first EditSettings on a background thread, behind a
         * modal wait dialog.
         */
        ProgressDialog dialog;
        int templateId;

        public CreateWatermarkTask(int templateId){
            this.templateId = templateId;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean result;
            try{
                int frameWidth = (int) scaledWidth;
                int frameHeight = (int) scaledHeight;

                // Starts over with a single new item. The createWatermarkBitmap call below then
                // records its crop bounds and offsets on that item, which the reads that follow
                // depend on.
                watermarks = new ArrayList<>();
                watermarks.add(new EditSettings());

                Bitmap bitmap = createWatermarkBitmap(templateId, templateUri, true);

                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                ComponentInfo wp = new ComponentInfo();

                // Fits the bitmap into the preview frame, then halves the result so the watermark
                // starts at half the fitted size.
                int[] dimen = JniUtils.getResizeDimensJni(AddWatermarkVideo.this, bitmap.getWidth(), bitmap.getHeight(), frameWidth, frameHeight);
                Log.i("Width2", " resizeDimen0 " + dimen[0] + " resizeDimen1 " + dimen[1]);
                float sWidth = dimen[0] / 2.0f;
                float sHeight = dimen[1] / 2.0f;

                float cropWidthPercent = ((EditSettings) watermarks.get(selectedIndex)).getOffsetX();
                float cropHeightPercent = ((EditSettings) watermarks.get(selectedIndex)).getOffsetY();
                RectF optRect = ((EditSettings)watermarks.get(selectedIndex)).getBounds();
                if (templateUri != null) {
                    String path = ImageUtils2.getImagePathFromUri(AddWatermarkVideo.this, templateUri, new ErrorLogger());
                    if (path == null) {
                        path = ImageUtils.getRealPathFromURI(templateUri, AddWatermarkVideo.this);
                    }
                    wp.setStkrPath(path);
                }

                // Centers the box in the frame. With a 960×540 frame and a fitted size of 960×480,
                // the box is 480×240 at (240, 150).
                wp.setPosX(frameWidth / 2.0f - sWidth / 2.0f);
                wp.setPosY(frameHeight / 2.0f - sHeight / 2.0f);
                wp.setWidth(Math.round(sWidth));
                wp.setHeight(Math.round(sHeight));
                wp.setRotation(0.0f);
                wp.setOrder(0);
                wp.setTemplateId(AddWatermarkVideo.this.templateId);
                wp.setType("WATERMARK");
                wp.setStcOpacity(OPACITY_HALF);
                wp.setFieldTwo("0,0");
                wp.setXRotateProgress(45);
                wp.setYRotateProgress(45);
                wp.setZRotateProgress(180);
                wp.setStcScale(10);
                wp.setColorType("colored");
                wp.setStcOpacity(OPACITY_HALF);
                wp.setStcColor(0);
                wp.setStcHue(HUE_DEFAULT);

                int wmWidth = wp.getWidth();
                int wmHeight = wp.getHeight();

                int centerX = (int) (wp.getPosX() + wmWidth/2.0f);
                int centerY = (int) (wp.getPosY() + wmHeight/2.0f);

                // The grid cell is computed from the center of the new box.
                int gridPos = JniUtils.getCurrentGridJni(AddWatermarkVideo.this, centerX, centerY, frameWidth, frameHeight);
                // Scales a base value of 12 with the screen width: 12 at 1080 px, 16 at 1440 px.
                float docScale = (screenWidth * 12.0f)/1080.0f;
                // The item is created in FREESTYLE layout mode, which changeWatermark2 checks and
                // onActivityResult parses with LayoutStyle.valueOf. The last two arguments store
                // the bitmap size that commit2 reads back.
                EditSettings wItem = new EditSettings(templateId, frameWidth, frameHeight, gridPos, videoUri, templateUri, wp, "FREESTYLE", "CROSS", 50.0f, 135.0f, 5.0f, 50.0f, 180.0f, cropWidthPercent, cropHeightPercent, optRect, docScale, -1, bitmapWidth, bitmapHeight);
                watermarks.set(selectedIndex, wItem);
                // An opaque image is not cropped, so bitmap is then the watermarkBitmap that apply encodes.
                if (bitmap != watermarkBitmap) bitmap.recycle();
                result = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorLogger.logError(e, "Exception");
                result = false;
            } catch (Exception e){
                e.printStackTrace();
                ErrorLogger.logError(e, "Exception");
                result = false;
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddWatermarkVideo.this, R.style.MyAlertDialogStyle);
            dialog.setMessage(DeviceUtils.typefaceSpannedFromText(AddWatermarkVideo.this, typeface, getResources().getString(R.string.plzwait)));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            ScreenUtils.freeMemory();
            // On success the sticker is added. A failure shrinks maxDimension to 80% and retries
            // until retryCount reaches 4, then shows the upload error.
            if(result){
                addWatermarkView(outputPath);
            }else if(retryCount != 0){
                if(retryCount < 4){
                    retryCount++;
                    maxDimension = (maxDimension * 80)/100;
                    startWatermarkTask();
                }else{
                    showUploadError();
                }
            }else{
                retryCount++;
                maxDimension = (maxDimension * 80)/100;
                startWatermarkTask();
            }
        }
    }

    /**
     * Shows dialog explaining why notifications are needed,
     * then requests the permission
     */
    private void showNotificationPermissionDialog(){
        // Explains why the permission is needed. The OK button then launches the system request.
        final Dialog errorDialog = new Dialog(this, R.style.CustomDialogue);

        errorDialog.setContentView(R.layout.error_uploading_dialog);
        errorDialog.setCancelable(false);
        if(errorDialog.getWindow() != null){
            errorDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        }
        TextView txtApp = (TextView) errorDialog.findViewById(R.id.txtapp);
        TextView txt = (TextView) errorDialog.findViewById(R.id.txt);
        txtApp.setText(getResources().getString(R.string.notification_permission_header));
        txt.setText(getResources().getString(R.string.notification_permission_msg));

        Button btnOk = (Button) errorDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                requestNotificationPermission();
            }
        });

        if(errorDialog.getWindow() != null){
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        errorDialog.show();
    }

    /**
     * Requests notification permission or returns to main
     */
    private void requestNotificationPermission(){
        // The launcher is used only on API 33 and above. Older versions need no permission and go
        // straight to the main screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }else{
            returnToMain();
        }
    }

    /**
     * Displays dialog for uploading error
     */
    private void showUploadError(){
        // Shared dead-end for unreadable metadata, exhausted retries, a missing video path and a
        // failed bitmap save. OK clears processing and closes the activity.
        final Dialog errorDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        errorDialog.setContentView(R.layout.error_uploading_dialog);
        errorDialog.setCancelable(false);
        TextView txt = (TextView) errorDialog.findViewById(R.id.txt);

        Button btnOk = (Button) errorDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processing = false;
                finish();
                errorDialog.dismiss();
                overridePendingTransition(0, R.anim.slide_down);
            }
        });
        errorDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if(errorDialog.getWindow() != null){
            errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        errorDialog.show();
    }

    /**
     * Created in init and set to null in onDestroy after all its callbacks are removed.
     */
    private Handler handler;
    private Runnable progressRunnable;

    /** Path to the source video */
    private String videoPath;
    private final float maxScale = 3.0f;

    /** Path to the saved watermark bitmap file */
    private String outputPath = "";
    /**
     * Template id from the intent extra, default 0, or from the templates result. -1 means a
     * custom image is used.
     */
    private int templateId;
    /**
     * screenHeight is the display height minus 240 dp reserved for controls. ComputeSizeTask fits
     * the video into this area.
     */
    private int screenWidth, screenHeight;
    /**
     * Replaced in init by the larger of the screen width and 2000. Failed renders shrink it to 80%
     * each time.
     */
    private float maxDimension = 512.0f;
    /**
     * Repeat mode for preview and encoding, set by setSnap: 1 or 2.
     */
    private int audioTrack = 1;

    CustomFrameLayout watermarkFrame;
    private TextView durationView;
    private long videoDurationSeconds;
    private String durationText = "";
    /**
     * Shared with the SlideLoop, SlideCycle, SlideOffset and SlideReverse listeners, which receive
     * the activity, so these values outlive the call that set them.
     */
    float addX = 0, addY = 0, xDist = 0, yDist = 0;

    //bitmap
    private float bitmapWidth, bitmapHeight;
    /**
     * Video size after swapping for 90° or 270° rotation.
     */
    private float videoWidth, videoHeight, videoRotation;
    /**
     * Preview size of the video. It is set by ComputeSizeTask and refitted on source-frame layout
     * changes.
     */
    private float scaledWidth, scaledHeight;
    /**
     * 30 dp during preview animation and 0 in buildVideoParams.
     */
    private float borderPadding;

    PlayerView playerView;
    private GuidelineImageView guidelines;
    private Button muteButton;

    private VideoPlayer videoPlayer;

    /**
     * Holds EditSettings entries. selectedIndex stays 0 in this class, so only the first entry is
     * used.
     */
    private ArrayList watermarks = null;
    private int selectedIndex = 0;

    /**
     * Handles mute button click to enable audio
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each listener installs the other, so one button toggles between muted and unmuted.
            muted = false;
            if(videoPlayer != null) {
                videoPlayer.setVolume(1f);
            }
            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(unmuteClickListener);
        }
    };
    /**
     * Handles unmute button click to disable audio
     */
    View.OnClickListener unmuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            muted = true;
            if(videoPlayer != null) {
                videoPlayer.setVolume(0f);
            }
            muteButton.setBackgroundResource(R.drawable.mute);
            muteButton.setOnClickListener(muteClickListener);
        }
    };


    private LinearLayout timeLayout, timeInputLayout;
    private Animation fadeInAnim, fadeOutAnim;
    private TextView headerText;
    public void showBackDialog() {
        // Leave-page confirmation, shown from edit mode.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogue);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.back_dialog);

        TextView header = (TextView) dialog.findViewById(R.id.txtapp);
        TextView txt = (TextView) dialog.findViewById(R.id.txt2);

        Button no = (Button) dialog.findViewById(R.id.btn_no);

        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        txt.setText(getResources().getString(R.string.leavepage_alert));
        header.setText(getResources().getString(R.string.alert));

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // inEditMode is set before finish, so onPause and the delayed layout runnable do
                // not start or stop a preview on a closing activity.
                inEditMode =  true;
                dialog.dismiss();
                finish();
                overridePendingTransition(0, R.anim.slide_down);
            }
        });
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }
    /**
     * True while editing and false during the animated preview. exitEditMode sets it back to true,
     * and the preview button's delayed runnable clears it.
     */
    private boolean inEditMode = true;

    /**
     * Initializes the activity: loads video metadata, sets up UI components
     * and listeners
     */
    @SuppressWarnings({ "deprecation" })
    private void init() {
        // Reads the intent, binds the views, loads the video metadata and wires every listener,
        // then starts ComputeSizeTask. Any metadata failure ends in showUploadError.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");
        videoProperties = new ArrayList<>();
        videoPath = getIntent().getStringExtra("videoPath");
        templateId = getIntent().getIntExtra("templateId", 0);
        // The intent's data URI, when present, is a custom watermark image.
        templateUri = getIntent().getData();
        lastClickTime = SystemClock.elapsedRealtime();
        handler = new Handler();
        sourceFrame = (CustomFrameLayout)findViewById(R.id.sourceFrame);
        relativeFrame = (CustomFrameLayout)findViewById(R.id.rel);
        playerView = (PlayerView) findViewById(R.id.video_view);
        videoPlayer = new VideoPlayer(this);
        backButtonLayout = findViewById(R.id.btn_back_rl);
        watermarkFrame = (CustomFrameLayout)findViewById(R.id.txt_icon_rel);
        durationView =  findViewById(R.id.text_videoduration);
        guidelines =  findViewById(R.id.guidelines);

        delayInput = (EditText) findViewById(R.id.ed_delay1);
        durationInput = (EditText) findViewById(R.id.ed_duration1);

        delayError = (TextView) findViewById(R.id.error_mesg_delay);
        durationError = (TextView) findViewById(R.id.error_mesg_duration);

        timeLayout =  findViewById(R.id.lay_time1);
        timeInputLayout = findViewById(R.id.lay_time_ll);

        headerText = (TextView) findViewById(R.id.headertext);
        headerText.setSelected(true);

        muteButton = (Button) findViewById(R.id.mute);
        muteButton.setTypeface(typeface);
        fadeInAnim = ScreenUtils.getFadeInAnimation(this);
        fadeOutAnim = ScreenUtils.getFadeOutAnimation(this);

        float []loadedProperty = readVideoMetadata(videoPath);
        if(loadedProperty != null) {
            videoRotation = loadedProperty[2];

            // Rotations of 90 or 270 swap the stored sides: a 1920×1080 stream at 90° becomes 1080
            // wide and 1920 high.
            if (videoRotation != 0 && videoRotation != 180 && videoRotation != 360) {
                videoWidth = loadedProperty[1];
                videoHeight = loadedProperty[0];
            } else {
                videoWidth = loadedProperty[0];
                videoHeight = loadedProperty[1];
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels - DeviceUtils.dpToPx(this, 240);
            maxDimension = Math.max(screenWidth, 2000);

            ffmpeg = JniUtils.printLogJni(this, ffmpeg, "I am here.");

            // When the source frame changes size after the preview size is known, the preview
            // frame and player are refitted and the sticker is scaled by the same factors.
            sourceFrame.setLayoutListener(new CustomFrameLayout.OnLayoutListener() {
                @Override
                public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                    Log.i("LayoutChange_source",  " changed " + changed + " l " + left + " t " + top + " r " + right + " b " + bottom);
                    if(changed && scaledWidth > 0) {
                        int w1 = right - left;
                        int h1 = bottom - top;

                        Log.i("LayoutChange_dim", w1 + " h " + h1);

                        int[] resize = JniUtils.getResizeDimensJni(AddWatermarkVideo.this, (int) scaledWidth, (int) scaledHeight, w1, h1);
                        Log.i("LayoutChange_dim1", resize[0] + " h " + resize[1]);
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) relativeFrame.getLayoutParams();
                        lp2.width = resize[0];
                        lp2.height = resize[1];
                        relativeFrame.setLayoutParams(lp2);
                        playerView.setMinimumWidth(resize[0]);
                        playerView.setMinimumHeight(resize[1]);
                        scaledWidth = resize[0];
                        scaledHeight = resize[1];

                        float newW2 = resize[0];
                        float newH2 = resize[1];
                        Log.i("Positions_lay", newW2 + " height " + newH2);
                        Log.i("Positions_txt_lay", watermarkFrame.getWidth() + " height " + watermarkFrame.getHeight());
                        if(watermarkFrame.getChildCount() > 0) {
                            StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
                            float oldW = watermarkView.getMainWidth();
                            float oldH = watermarkView.getMainHeight();
                            Log.i("Positions_Mainlay", oldW + " height " + oldH);
                            float scaleX = newW2 / oldW;
                            float scaleY = newH2 / oldH;

                            // B is the 30 dp border. Only the content inside it is scaled. A
                            // 260-wide view with B=30 has 200 of content, and a factor of 1.5
                            // makes that 300, so the view becomes 360 wide. An x of 70 becomes
                            // 100×1.5−30 = 120.
                            float B = DeviceUtils.dpToPx(AddWatermarkVideo.this, 30);
                            float x = watermarkView.getX() + B;
                            float y = watermarkView.getY() + B;
                            Log.i("positions_old", watermarkView.getWidth() + " h " + watermarkView.getHeight());
                            JniUtils.getResizeDimensJni(AddWatermarkVideo.this, (int) scaledWidth, (int) scaledHeight, w1, h1);
                            float newW = (watermarkView.getWidth() - B * 2) * scaleX + B * 2;
                            float newH = (watermarkView.getHeight() - B * 2) * scaleY + B * 2;
                            float newX = (x) * scaleX - B;
                            float newY = (y) * scaleY - B;
                            Log.i("positions", newW + " height " + newH + " X " + newX + " Y " + newY);
                            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) ((StickerView) watermarkFrame.getChildAt(0)).getLayoutParams();

                            watermarkView.setX(newX);
                            watermarkView.setY(newY);
                            lp1.width = Math.round(newW);
                            lp1.height = Math.round(newH);
                            watermarkView.setParentSize(newW2, newH2);
                            watermarkView.setLayoutParams(lp1);
                            // In preview mode, playback and the animation restart 500 ms after a
                            // resize, once the new sizes have settled.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!inEditMode) {
                                        startPreview();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            });


            relativeFrame.setLayoutListener(new CustomFrameLayout.OnLayoutListener() {
                @Override
                public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                    Log.i("LayoutChange_relative",  " changed " + changed + " l " + left + " t " + top + " r " + right + " b " + bottom);
                }
            });

            watermarkFrame.setLayoutListener(new CustomFrameLayout.OnLayoutListener() {
                @Override
                public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
                    Log.i("LayoutChange_txt",  " changed " + changed + " l " + left + " t " + top + " r " + right + " b " + bottom);
                }
            });



            // A touch on the area around the watermark hides its border, the guidelines and the
            // keyboard, and the touch is consumed.
            sourceFrame.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideBordersAndKeyboard();
                    return true;
                }
            });

            // Tapping the time panel while a field has focus closes the keyboard and the panel.
            timeInputLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (getCurrentFocus() != null) {
                        hideKeyboard();
                        hideTimeInput();
                        return true;
                    }
                    return false;
                }
            });

            // Consuming every touch keeps taps on the time panel from reaching the views beneath
            // it.
            timeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // Same branching as onBackPressed, but without the click debounce.
            backButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if(inEditMode){
                        showBackDialog();
                    }else{
                        exitEditMode();
                    }
                }
            });

            delayInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(
                                CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(
                                CharSequence s, int start, int before, int count) {

                            // An empty delay sets delayValue to -1. The validity check in onClick
                            // still accepts an empty field, and startPreview treats it as 0.
                            if (s.length() != 0){
                                // setCompoundDrawables needs the bounds set beforehand, so they
                                // are taken from the drawable's own size.
                                Drawable img = getResources().getDrawable(R.drawable.ic_edit_error);
                                if (img != null) {
                                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                                }

                                String progressValueStr = s.toString();
                                try{
                                    // Any integer is accepted, including 0. Text that is not a
                                    // number, or a number too large for int, throws and shows the
                                    // number error.
                                    int progressValue = Integer.parseInt(progressValueStr);
                                    delayValue = progressValue;
                                    delayError.setText("");

                                    updateErrorIndicators();
                                } catch (NumberFormatException e){
                                    e.printStackTrace();
                                    ErrorLogger.logError(e, "Exception");

                                    delayInput.setCompoundDrawables(null, null, img, null);
                                    delayError.setVisibility(View.VISIBLE);
                                    durationError.setVisibility(View.VISIBLE);
                                    delayError.setText(getResources().getString(R.string.error_number));
                                    editorController.setTextViewDelayError("");

                                    delayValue = -1;
                                }
                            }else{
                                delayValue = -1;
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

            // Moves the time input panel above the keyboard
            keyboardPopup = new KeyboardHeightPopup(this).show().setHeightListener(new KeyboardHeightPopup.KeyboardHeightListener() {
                @Override
                public void onKeyboardHeightChanged(int keyboardHeight) {
                    // Because of ADJUST_NOTHING, the time panel is lifted by exactly the keyboard
                    // height, and it returns when the height is 0.
                    timeLayout.setTranslationY((float) -keyboardHeight);
                }
            });
            durationInput.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(
                                CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(
                                CharSequence s, int start, int before, int count) {
                            Drawable img = getResources().getDrawable(R.drawable.ic_edit_error);
                            if (img != null) {
                                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                            }

                            // An empty duration, a zero duration and a non-numeric duration each
                            // set durationValue to -1 with their own message. onClick blocks
                            // preview and apply while it is -1.
                            if(s.length() == 0) {
                                durationInput.setCompoundDrawables(null, null, img, null);
                                delayError.setVisibility(View.VISIBLE);
                                durationError.setVisibility(View.VISIBLE);
                                durationError.setText(getResources().getString(R.string.empty_number));
                                editorController.setTextViewDurationError("");

                                durationValue = -1;
                            } else {

                                String progressValueStr = s.toString();
                                try{
                                    int progressValue = Integer.parseInt(progressValueStr);

                                    if(progressValue == ZERO_DURATION){
                                        durationInput.setCompoundDrawables(null, null, img, null);
                                        delayError.setVisibility(View.VISIBLE);
                                        durationError.setVisibility(View.VISIBLE);
                                        durationError.setText(getResources().getString(R.string.zero_error));
                                        editorController.setTextViewDurationError("");
                                        durationValue = -1;
                                    }else{
                                        durationValue = progressValue;
                                        durationError.setText("");
                                        updateErrorIndicators();
                                    }
                                } catch (NumberFormatException e){
                                    e.printStackTrace();
                                    ErrorLogger.logError(e, "Exception");

                                    durationInput.setCompoundDrawables(null, null, img, null);
                                    delayError.setVisibility(View.VISIBLE);
                                    durationError.setVisibility(View.VISIBLE);
                                    durationError.setText(getResources().getString(R.string.error_number));
                                    editorController.setTextViewDurationError("");

                                    durationValue = -1;
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

            ((CustomEditText)delayInput).setBackKeyListener(new CustomEditText.OnBackKeyListener() {
                @Override
                public void onBackKey() {
                    // Back pressed inside either field closes the time panel.
                    Log.i("ActionListener", "CustomBack1");
                    hideTimeInput();
                }
            });
            ((CustomEditText)durationInput).setBackKeyListener(new CustomEditText.OnBackKeyListener() {
                @Override
                public void onBackKey() {
                    Log.i("ActionListener", "CustomBack2");
                    hideTimeInput();
                }
            });

            delayInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    Log.i("ActionListener", i + "");
                    // IME "done" closes the time panel. Returning false lets the default done
                    // handling run as well.
                    if(i == EditorInfo.IME_ACTION_DONE){
                        hideTimeInput();
                    }
                    return false;
                }
            }) ;

            durationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    Log.i("ActionListener", i + "");
                    if(i == EditorInfo.IME_ACTION_DONE){
                        hideTimeInput();
                    }
                    return false;
                }
            });

            // Starts with the unmute handler. The preview button reassigns the handler from muted
            // when preview begins.
            muteButton.setOnClickListener(unmuteClickListener);

            // The early return skips the error dialog below, which is reached only when the
            // metadata could not be read.
            new ComputeSizeTask().execute();
            return;
        }
        showUploadError();
    }

    /**
     * Kept so onDestroy can cancel a render still pending or running.
     */
    private CreateWatermarkTask watermarkTask = null;
    /**
     * Task to compute the preview size of the video for the screen
     */
    class ComputeSizeTask extends AsyncTask<String, Integer, int[]> {
        ProgressDialog dialog;
        final AddWatermarkVideo owner = AddWatermarkVideo.this;

        private ComputeSizeTask() {
        }

        @Override
        protected int[] doInBackground(String... arg0) {
            // Fits the video into the screen area. The scaled size is written from the background
            // thread and read later on the UI thread.
            int []resize = JniUtils.getResizeDimensJni(AddWatermarkVideo.this, (int) videoWidth, (int) videoHeight, screenWidth, screenHeight);
            scaledWidth = resize[0];
            scaledHeight = resize[1];
            return resize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AddWatermarkVideo.this, R.style.MyAlertDialogStyle);
            dialog.setMessage(DeviceUtils.typefaceSpannedFromText(AddWatermarkVideo.this, typeface, getResources().getString(R.string.please_wait)));
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(int[] dScreenSize) {
            super.onPostExecute(dScreenSize);
            dialog.dismiss();
            // The MinSizeTask is posted to sourceFrame so it runs on the UI thread after the
            // frame's pending work. A null size closes the activity with a toast; otherwise the
            // watermark render starts.
            sourceFrame.post(new MinSizeTask(this, dScreenSize));
            if(dScreenSize != null) {

                watermarkTask = new CreateWatermarkTask(templateId);
                watermarkTask.execute();

            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpvideowm), Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(0, R.anim.slide_down);
            }
        }
    }

    /**
     * Adds the editor controls and prepares the player when the
     * activity comes to the foreground
     */
    @Override
    protected void onResume() {
        super.onResume();
        RelativeLayout controllerContainer = (RelativeLayout) findViewById(R.id.controlPanelVideoContainer);
        // The editor view is added only when it has no parent, so repeated resumes do not add it
        // twice.
        if(editorController.getView() != null & editorController.getView().getParent() == null)
            controllerContainer.addView(editorController.getView());
        // onPause releases the player and sets it to null, so each resume creates and loads a new
        // one, rewound to the start.
        if(videoPlayer == null){
            videoPlayer = new VideoPlayer(this);
        }
        videoPlayer.setListener(this);
        videoPlayer.load(this, playerView, Uri.parse(Uri.encode(videoPath)));
        videoPlayer.seekTo(0);
        // Resuming while preview mode is still flagged returns the screen to edit mode.
        if(!inEditMode){
            exitEditMode();
        }
    }

    /**
     * Releases the player and leaves the preview when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The player is released while the activity is hidden, and set to null so later calls skip
        // it.
        if(videoPlayer != null){
            videoPlayer.release();
            videoPlayer = null;
        }
        if(!inEditMode){
            exitEditMode();
        }
        hideTimeInput();
    }

    /**
     * Releases the receiver, tasks, player, handler and image caches.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The receiver was registered on the application context in start, so it is
            // unregistered there, and only if that registration happened.
            if(progressReceiver != null && receiverRegistered){
                getApplicationContext().unregisterReceiver(progressReceiver);
            }
        }catch(IllegalArgumentException e){
            ErrorLogger.logError(e, "Exception");
        }
        if(watermarkTask != null){
            // A render that is pending or running is cancelled, so it does not touch views after
            // destruction.
            if(watermarkTask.getStatus() == AsyncTask.Status.PENDING){
                watermarkTask.cancel(true);
            }
            if (watermarkTask.getStatus() == AsyncTask.Status.RUNNING){
                watermarkTask.cancel(true);
            }
        }

        if(keyboardPopup != null){
            if(keyboardPopup.isShowing()){
                keyboardPopup.dismiss();
            }
            keyboardPopup.removeLayoutListener();
        }

        if(videoPlayer != null){
            try{
                videoPlayer.release();
                videoPlayer = null;
            }catch (Exception e){
                e.printStackTrace();
                ErrorLogger.logError(e, "Exception");
            }
        }

        // removeCallbacksAndMessages(null) drops every callback on this handler, including the
        // progress loop, before the handler is set to null.
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacksAndMessages(null);
        handler = null;

        try{
            // Clear Glide's disk cache on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(AddWatermarkVideo.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logError(e, "Exception");
                    }
                }
            }).start();
            Glide.get(this).clearMemory();
        }catch(Error | Exception e){
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
        }
        ScreenUtils.freeMemory();
    }

    /**
     * Called when file deletion is requested for a watermark item
     */
    @Override
    public void onDelete(){
        if(stickerPath != null){
            stickerPath = null;
        }
    }

    /**
     * Matches running services by class name.
     */
    public boolean isServiceRunning(final Class serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasPending() {
        // Same one-second debounce as isClickAllowed, on the shared stamp. Then the template
        // picker opens in change mode with request 789.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        Intent intent = new Intent(this, TemplatesActivity.class);
        intent.putExtra("forChangewm", true);
        startActivityForResult(intent, 789);
        overridePendingTransition(R.anim.slide_up, 0);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 989, 789 and 1017 are handled only on RESULT_OK. Request 1111 finishes the
        // activity whatever the result.
        if(resultCode == RESULT_OK){
            if(requestCode == 989){
                View view = watermarkFrame.getChildAt(0);
                if(view instanceof StickerView) {
                    ((StickerView) view).setBorderVisibility(true);
                    ((StickerView) view).setHueProg(HUE_DEFAULT);
                    ((StickerView) view).setColorType("white");
                    ((StickerView) view).setColor(selectedColor = data.getIntExtra("color", 0));
                }
            }else if (requestCode == 789) {
                // A missing isTemplateIdRecieved extra counts as true, so the template id is read.
                // Otherwise the result's data URI is a custom image and templateId becomes -1.
                if(data.getBooleanExtra("isTemplateIdRecieved", true)){
                    Log.i("testing", "we are here : " + data.getIntExtra("templateId", 100));
                    templateId = data.getIntExtra("templateId", -1);
                    templateUri = null;
                }else{
                    Log.i("testing", "we are here : " + data.getData().getPath());
                    templateId = -1;
                    templateUri = data.getData();
                }
                // The watermark is reset to its own colors before the image is swapped.
                // LayoutStyle.valueOf needs the stored layout mode to be an enum constant name
                // such as FREESTYLE.
                canHandle(LayoutStyle.valueOf(((EditSettings)watermarks.get(selectedIndex)).getLayoutMode()));
                changeWatermark2(templateId, templateUri);
            } else if (requestCode == 1017) {
                // Premium is checked again after PremiumActivity returns. The ad status, the
                // preset lock icon and the editor controls all follow the result.
                if (app != null && app.isPremiumAvailable()) {
                    app.ads.updatePremiumStatus(app.isPremiumAvailable());
                    if(presetDialog != null){
                        presetDialog.findViewById(R.id.presetOkLock).setVisibility(View.GONE);
                    }
                    if(editorController != null){
                        editorController.setVisible(true);
                    }
                }else{
                    if(presetDialog != null){
                        presetDialog.findViewById(R.id.presetOkLock).setVisibility(View.VISIBLE);
                    }
                    if(editorController != null){
                        editorController.setVisible(false);
                    }
                }
            }
        }
        if(requestCode == 1111){
            finish();
        }
    }
    /**
     * Id of the encoding notification that this activity cancels.
     */
    private int notificationId = 119;

    /**
     * Handles hardware back button press.
     * In edit mode shows the leave confirmation dialog,
     * in preview mode returns to edit mode.
     */
    @Override
    public void onBackPressed(){
        Log.i("ActionListener", "Back1");
        // The one-second debounce drops repeated back presses. The first press leaves preview
        // mode, or asks before leaving from edit mode.
        if(isClickAllowed()) {
            if(inEditMode){
                showBackDialog();
            }else{
                exitEditMode();
            }
        }
    }

    public void exitEditMode(){
        // inEditMode is set first, so a pending progress tick sees it and stops polling. Then the
        // controls are restored, the player is rewound and the sticker returns home.
        inEditMode = true;
        ((RelativeLayout)findViewById(R.id.controlPanelVideoContainer)).setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.GONE);
        findViewById(R.id.btn_apply_rl).setVisibility(View.GONE);
        findViewById(R.id.btn_preview_rl).setVisibility(View.VISIBLE);
        if(videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.seekTo(0L);
        }
        durationView.setText(durationText);
        handler.removeCallbacks(progressRunnable);
        restoreWatermarkView();
        isPlaying = false;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (state){
            case Player.STATE_ENDED:
                // When the video ends, isPlaying is cleared first so startPreview begins again
                // instead of toggling off. Repeating this keeps the preview looping.
                isPlaying = false;
                durationView.setText("" + durationText);
                startPreview();
                break;
            default:
                break;
        }
    }

    /**
     * Displays error dialog for input validation errors
     */
    private void showInputError(){
        // When both fields are invalid, the duration error is the one shown.
        if(durationValue == -1){
            String error = durationError.getText().toString();
            showErrorDialog(getResources().getString(R.string.error1) + " ("+getResources().getString(R.string.duration) + ")", error, "", false);
        }else{
            String error1 = delayError.getText().toString();
            showErrorDialog(getResources().getString(R.string.error1) + " ("+getResources().getString(R.string.start_time) + ")", error1, "", false);
        }
    }

    /**
     * Hides input fields (delay and duration)
     */
    public void hideTimeInput(){
        // Runs after the current event. The panel hides only when it is visible and neither field
        // has an error set, and the values, possibly -1, are then passed to the editor through
        // setBounds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (timeInputLayout.getVisibility() == View.VISIBLE
                        && delayInput.getError() == null
                        && durationInput.getError() == null) {
                    timeInputLayout.startAnimation(fadeOutAnim);
                    timeInputLayout.setVisibility(View.GONE);
                    editorController.setBounds(delayValue, durationValue);
                }
            }
        }, 0);
    }

    @Override
    public void confirmOnDelete(View anchorView) {

    }

    @Override
    public boolean onLongPress(int value, GesturePhase state) {
        // START shows the guidelines, IN_PROGRESS moves the sticker horizontally, and any other
        // phase stores the result. The stored item gets its own ComponentInfo copy. onTap,
        // onTouch2 and onFling follow the same three phases.
        if(state == GesturePhase.START){
            guidelines.setVisibility(View.VISIBLE);
        }else if(state == GesturePhase.IN_PROGRESS){
            if(watermarkFrame.getChildCount() > 0) {
                ((StickerView) watermarkFrame.getChildAt(0)).applyHorizontalProgress(value);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0){
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
            guidelines.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onTap(int value, GesturePhase state) {
        // Same phases as onLongPress, with the value applied as vertical movement.
        if(state == GesturePhase.START){
            guidelines.setVisibility(View.VISIBLE);
        }else if(state == GesturePhase.IN_PROGRESS){
            if(watermarkFrame.getChildCount() > 0) {
                ((StickerView) watermarkFrame.getChildAt(0)).applyVerticalProgress(value);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0){
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
            guidelines.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onTouch2(int value, GesturePhase state) {
        // Same phases as onLongPress, with the value applied as the rotation progress.
        if(state == GesturePhase.START){
            guidelines.setVisibility(View.VISIBLE);
        }else if(state == GesturePhase.IN_PROGRESS){
            if(watermarkFrame.getChildCount() > 0) {
                ((StickerView) watermarkFrame.getChildAt(0)).setRotationProgress(value);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0){
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
            guidelines.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onFling(int progress, GesturePhase state){
        // Same phases as onLongPress, with the value applied as the scale progress.
        if(state == GesturePhase.START){
            guidelines.setVisibility(View.VISIBLE);
        }else if(state == GesturePhase.IN_PROGRESS){
            if(watermarkFrame.getChildCount() > 0) {
                ((StickerView) watermarkFrame.getChildAt(0)).applyScaleProgress(progress);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0){
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
            guidelines.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean onAccept(LayoutStyle watermarkTab, boolean isEdit){
        return false;
    }

    @Override
    public boolean onDragEnter(LayoutStyle watermarkTab, int progress, GesturePhase state) {
        // START records the height-to-width ratio so that the IN_PROGRESS phase can keep the
        // shape.
        if(state == GesturePhase.START){
            if(watermarkFrame.getChildCount() == 1 && watermarkFrame.getChildAt(0) instanceof StickerView) {
                ViewGroup.LayoutParams lp = (ViewGroup.MarginLayoutParams) watermarkFrame.getChildAt(0).getLayoutParams();
                aspectRatio = (float) lp.height / lp.width;
                Log.i("RatioStart", "Ratio" + aspectRatio);
            }
        }else if(state == GesturePhase.IN_PROGRESS){
            View view = null;
            if(watermarkFrame.getChildCount() == 1 && watermarkFrame.getChildAt(0) instanceof StickerView){
                view = ((StickerView)watermarkFrame.getChildAt(0));
            }
            Log.i("RatioInProgress", "Ratio" + aspectRatio);
            if(view != null){
                ViewGroup.LayoutParams lp =  (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int oldWidth = lp.width, oldHeight = lp.height;
                // The width becomes progress and the height follows the ratio, but not below twice
                // the 30 dp border. The position shifts by half the change to keep the center:
                // with ratio 0.5, a 400×200 view set to 300 becomes 300×150, and x grows by 50 and
                // y by 25.
                int newH = (int) (progress * aspectRatio);
                int B = DeviceUtils.dpToPx(this, 30) * 2;
                if(newH < B){
                    newH = B;
                }
                lp.width = progress;
                Log.i("watermarkFinalWidth", "watermarkWidht " + lp.width);
                lp.height = newH;
                view.setX(view.getX()  + (oldWidth - progress)/2.0f);
                view.setY(view.getY() + (oldHeight - newH)/2.0f);
                view.setLayoutParams(lp);
                Log.i("watermarkFinalWidth", " OldWidth " + oldWidth + " OldHeight " + oldHeight + " NewWidth " + progress + " NewHeight " + newH + " Progress " + progress);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0){
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
        }
        return true;
    }

    @Override
    public boolean onMove(LayoutStyle watermarkTab, int progress) {
        // progress is the picked ARGB color.
        changeWatermarkColor(progress);
        return true;
    }

    @Override
    public boolean onDragMove(LayoutStyle watermarkTab, int progress, GesturePhase state) {
        // Hue changes are shown live but written to the item, and to the editor's selection, only
        // at STOP.
        int opacity = ((EditSettings)watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity();
        applyColorSettings(0, progress, opacity, "colored");
        if(state == GesturePhase.STOP) {
            saveWatermarkSettings(progress, 0, "colored", opacity);
            editorController.setSelectedColor(0);
            editorController.setHue(progress);
        }
        return true;
    }

    @Override
    public boolean canHandle(LayoutStyle watermarkTab) {
        // Resets the watermark to its own colors. The tab argument is passed on but not read.
        applyColoredWatermark(watermarkTab);
        return true;
    }

    @Override
    public void onScaleDown(View v) {
        scaleDownWidth = v.getWidth();
    }

    @Override
    public void onScaleUp(View v) {
        scaleUpWidth = v.getWidth();
        // Any real change in width breaks the link to the applied preset: the style becomes -1 and
        // the editor's preset mark is cleared.
        if(scaleDownWidth != scaleUpWidth && ((EditSettings)watermarks.get(selectedIndex)).getStyle() !=-1){
            ((EditSettings)watermarks.get(selectedIndex)).setStyle(-1);
            editorController.setHeight(-1);
        }
        try{
            StickerView wyv = (StickerView)v;
            int progress = v.getWidth();
            Log.i("RIV", "Width : " + progress);
            // The editor's scale control follows the view's pixel width.
            editorController.setScaleProgress(Math.round(progress));
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onScaleMove(View v) {
        try{
            StickerView wyv = (StickerView)v;
            int progress = v.getWidth();
            Log.i("RIV", "Width : " + progress);
            editorController.setScaleProgress(Math.round(progress));
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRotateDown(View v) {
        rotateDownAngle = v.getRotation();
    }

    @Override
    public void onRotateMove(View v) {
        int progress = Math.round(v.getRotation());
        // The editor's rotation control follows the view rotation, rounded to whole degrees.
        editorController.setWidth(progress);
    }

    @Override
    public void onRotateUp(View v) {
        rotateUpAngle = v.getRotation();
        // A changed angle breaks the preset link, in the same way as a scale change.
        if (rotateDownAngle != rotateUpAngle && ((EditSettings)watermarks.get(selectedIndex)).getStyle() !=-1) {
            ((EditSettings)watermarks.get(selectedIndex)).setStyle(-1);
            editorController.setHeight(-1);
        }
    }

    private float rotateDownAngle, rotateUpAngle;

    @Override
    public void onTouchDown(View v) {
        // Shows the guidelines and records the start position, which onTouchUp compares against.
        if(guidelines.getVisibility() == View.GONE){
            guidelines.setVisibility(View.VISIBLE);
        }
        touchDownX = (int)v.getX();
        touchDownY = (int)v.getY();
        hideKeyboard();
    }

    @Override
    public void onTouchMove(View v) {

    }

    @Override
    public boolean onDropOver(LayoutStyle watermarkTab, int rotation, GesturePhase state) {
        // During the drag only the view rotates. Any other phase stores the rotated box in the
        // item.
        if(state == GesturePhase.IN_PROGRESS){
            if(watermarkFrame.getChildCount() == 1 && watermarkFrame.getChildAt(0) instanceof StickerView){
                watermarkFrame.getChildAt(0).setRotation(rotation);
            }
        }else{
            if(watermarkFrame.getChildCount() > 0) {
                StickerView view = (StickerView) watermarkFrame.getChildAt(0);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(view.getComponentInfo(false)));
            }
        }
        return true;
    }

    @Override
    public void onTouchUp(View v) {
        watermarkLeft = (int)v.getX();
        watermarkTop = (int)v.getY();
        // A move breaks the preset link. After that the guidelines are hidden and the final box is
        // stored.
        if((touchDownX != watermarkLeft || touchDownY != watermarkTop) && ((EditSettings)watermarks.get(selectedIndex)).getStyle() !=-1){
            ((EditSettings)watermarks.get(selectedIndex)).setStyle(-1);
            editorController.setHeight(-1);
        }

        if(guidelines.getVisibility() == View.VISIBLE) {
            guidelines.setVisibility(View.GONE);
        }
        StickerView wv = (StickerView) v;
        updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, new ComponentInfo(wv.getComponentInfo(false)));
    }

    @Override
    public void onCenterX(View v) {
        // The guideline highlight flags mark whether the sticker is centered horizontally,
        // vertically, both, or neither.
        guidelines.setHighlight(true, false);
    }

    @Override
    public void onCenterY(View v) {
        guidelines.setHighlight(false, true);
    }

    @Override
    public void onCenterXY(View v) {
        guidelines.setHighlight(true, true);
    }

    @Override
    public void onOtherXY(View v) {
        guidelines.setHighlight(false, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {

    }

    /**
     * Starts playback and the watermark preview animation using the
     * entered start time and duration
     */
    public void startPreview(){
        // An empty start time counts as 0. The duration field is parsed directly, so preview and
        // apply must only be reached after it validated.
        String delayTime = delayInput.getText().toString();
        String keepThis = durationInput.getText().toString();
        if(TextUtils.isEmpty(delayTime)){
            delayTime = String.valueOf(0L);
        }
        if(watermarkType != 0){
            // Seconds become milliseconds: a 2 s start time and a 5 s duration give 2000 and 5000.
            // Type 0 starts playback with no animation.
            long delay = Integer.parseInt(delayTime) * 1000L;
            long duration = 1000L * Integer.parseInt(keepThis);
            startProgressUpdates(0L, videoDurationSeconds);
            animateWatermarkPreview(watermarkType, delay, duration, this.audioTrack);
        }else{
            startProgressUpdates(0L, videoDurationSeconds);
            animateWatermarkPreview(watermarkType, 0L, 0L, this.audioTrack);
        }

    }
    /**
     * -1 marks an invalid or empty field.
     */
    private int delayValue = DEFAULT_DELAY_VALUE;
    private int durationValue = DEFAULT_DURATION_VALUE;

    public void updateErrorIndicators(){
        // Clears the error icon of each field whose message is empty. Passing null to the editor
        // clears its markers, while the watchers pass "" to set them.
        if(TextUtils.isEmpty(delayError.getText()) && TextUtils.isEmpty(durationError.getText())){
            durationInput.setCompoundDrawables(null, null, null, null);
            delayInput.setCompoundDrawables(null, null, null, null);
            delayError.setVisibility(View.GONE);
            durationError.setVisibility(View.GONE);
            editorController.setTextViewDelayError(null);
            editorController.setTextViewDurationError(null);
        }else if(TextUtils.isEmpty(delayError.getText())){
            delayInput.setCompoundDrawables(null, null, null, null);
            editorController.setTextViewDelayError(null);
        }else if(TextUtils.isEmpty(durationError.getText())){
            durationInput.setCompoundDrawables(null, null, null, null);
            editorController.setTextViewDurationError(null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The apply button starts the encode path. The preview button switches to preview mode, or
        // only resets the editor in preset mode.
        if(id != R.id.btn_apply_rl){
            if(id == R.id.btn_preview_rl){
                if(!inPresetMode){
                    // Preview needs a valid duration and either a valid delay or an empty delay
                    // field.
                    if(delayInput.getError() == null && durationInput.getError() == null && durationValue != -1 && (delayValue != -1 || delayInput.getText().length() == 0)) {
                        hideKeyboard();
                        watermarkFrame.setOnTouchListener(null);
                        // Preview mode begins 500 ms later: inEditMode is cleared, the controls
                        // are hidden and the mute button is set from muted.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                inEditMode = false;
                                muteButton.setVisibility(View.VISIBLE);
                                showPreviewControls();
                                if(muted) {
                                    try {
                                        if(videoPlayer != null) {
                                            videoPlayer.setVolume(0f);
                                        }
                                        muteButton.setBackgroundResource(R.drawable.mute);
                                        muteButton.setOnClickListener(muteClickListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        if(videoPlayer != null) {
                                            videoPlayer.setVolume(1f);
                                        }
                                        muteButton.setBackgroundResource(R.drawable.unmute);
                                        muteButton.setOnClickListener(unmuteClickListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 500);
                    }else{
                        showInputError();
                    }
                }else{
                    editorController.reset();
                }
            }
        }else if(!processing && SystemClock.elapsedRealtime() - lastClickTime >= 1000){
            lastClickTime = SystemClock.elapsedRealtime();
            processing = true;
            if(!inEditMode){
                hideBordersAndKeyboard();
                exitEditMode();
            }
            if(delayInput.getError() == null && durationInput.getError() == null && durationValue != -1 && (delayValue != -1 || delayInput.getText().length() == 0)){
                start();
            }else{
                processing = false;
                showInputError();
            }
        }
    }

    public void hideBordersAndKeyboard(){
        // Hides the border on every sticker child, not only the first, and also hides the
        // guidelines and the keyboard.
        final int childCount = watermarkFrame.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = watermarkFrame.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).setBorderVisibility(false);
            }
        }
        if(guidelines.getVisibility() == View.VISIBLE){
            guidelines.setVisibility(View.GONE);
        }
        hideKeyboard();
    }

    public void restoreTimeFields(final int delay, final int duration){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting the text fires the watchers, which recompute delayValue and
                // durationValue. A value of -1 clears the field.
                if(delay != -1) {
                    delayInput.setText(String.valueOf(delay));
                    delayInput.setSelection(delayInput.getText().toString().length());
                }else{
                    delayInput.setText("");
                }
                if(duration != -1) {
                    durationInput.setText(String.valueOf(duration));
                    durationInput.setSelection(durationInput.getText().toString().length());
                }else{
                    durationInput.setText("");
                }
                timeInputLayout.startAnimation(fadeInAnim);
                timeInputLayout.startAnimation(fadeInAnim);
                timeInputLayout.setVisibility(View.VISIBLE);
            }
        }, ZERO_DURATION);
    }

    /**
     * Animates the watermark preview for the selected animation type
     *
     * @param animationType Type of animation to apply
     * @param startDuration Start offset of the animation in milliseconds
     * @param duration Duration of one pass in milliseconds
     * @param audioTrack Repeat mode of the animation
     */
    public void animateWatermarkPreview(int animationType, long startDuration, long duration, int audioTrack){
        // Moves the sticker to the start point of the chosen animation and starts it. The offsets
        // below locate the fitted image inside the view and its 30 dp border.
        final View v = watermarkFrame.getChildAt(0);
        borderPadding = DeviceUtils.dpToPx(this, 30);
        v.getRotation();
        float wmWidth = v.getWidth();
        float wmHeight = v.getHeight();
        float padding = borderPadding;
        // Fits the bitmap into the view's content box. If a 400×260 view gives 340×170, then
        // deltaX is 30, deltaY is 45, rightDeltaX is 370 and bottomDeltaY is 215.
        int[] dim1 = JniUtils.getResizeDimensJni(this, (int)bitmapWidth, (int)bitmapHeight, (int)(wmWidth - padding * 2), (int)(wmHeight - padding * 2));

        float dimen0 = dim1[0];
        float dimen1 = dim1[1];
        float deltaX = (wmWidth - dimen0)/2;
        float deltaY = (wmHeight - dimen1)/2;
        float rightDeltaX = (deltaX + dimen0);
        float bottomDeltaY = (deltaY + dimen1);
        // Translate padding is what getResizeDimensReverseJni adds beyond the image size for the
        // current frame.
        float[] resizedPadTranslate = JniUtils.getResizeDimensReverseJni(this, watermarkFrame.getWidth(), watermarkFrame.getHeight(), dimen0, dimen1);
        int leftPadTranslate = (int) (resizedPadTranslate[0] - dimen0);
        int topPadTranslate  = (int) (resizedPadTranslate[1] - dimen1);

        RectF rectF = new RectF(0, 0, dimen0, dimen1);
        Matrix rectMatrix = new Matrix();
        // Rotating the image rectangle gives how far its bounds grow on each side. At 90°, a
        // 340×170 image has 170×340 bounds, so leftPadRotate is -85 and topPadRotate is 85.
        rectMatrix.setRotate(v.getRotation(), rectF.width() / 2, rectF.height() / 2);

        RectF dstRect = new RectF();
        rectMatrix.mapRect(dstRect, rectF);
        int leftPadRotate = (int) ((dstRect.width() - dimen0)/2);
        int topPadRotate  = (int) ((dstRect.height() - dimen1)/2);

        // Save original position before animation
        saveWatermarkPosition();

        // The border and handles are hidden for the preview, and restoreWatermarkView brings them
        // back.
        StickerView watermarkView=(StickerView)v;
        watermarkView.setBorderVisibility(false);
        watermarkView.setEditMode(false);

        // Cases 1 to 4 cross left to right, right to left, top to bottom and bottom to top. Cases
        // 5 to 8 are the diagonals. Cases 9 and 10 scroll down and up. Any other type leaves the
        // sticker still.
        switch (animationType){
            case 1:{
                // The start point puts the image's right edge at the frame's left edge. The move
                // covers the frame width plus the image and the rotation padding, so the image
                // leaves fully on the right.
                float fromLeft = 0 - rightDeltaX;
                float toRight = watermarkFrame.getWidth() + dimen0 + leftPadRotate * 2;
                if(!needsPositionSave) {
                    v.setX(fromLeft - leftPadRotate);
                    v.setY(savedY);
                }
                animateWatermark(1, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toRight,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                break;
            }
            case 2:{
                float fromRight = watermarkFrame.getWidth() - deltaX;
                float toLeft = 0 - watermarkFrame.getWidth() - dimen0 - leftPadRotate * 2;
                if(!needsPositionSave) {
                    v.setX(fromRight + leftPadRotate);
                    v.setY(savedY);
                }
                animateWatermark(2, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toLeft,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                break;
            }
            case 3:{
                float fromTop = 0 - bottomDeltaY;
                float toBottom = watermarkFrame.getHeight() + dimen1 + topPadRotate * 2;
                if(!needsPositionSave) {
                    v.setX(savedX);
                    v.setY(fromTop - topPadRotate);
                }
                animateWatermark(3, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toBottom);
                break;
            }
            case 4:{
                float fromBottom = watermarkFrame.getHeight() - deltaY;
                float toTop = 0 - watermarkFrame.getHeight() - dimen1 - topPadRotate * 2;
                if(!needsPositionSave) {
                    v.setX(savedX);
                    v.setY(fromBottom + topPadRotate);
                }
                animateWatermark(4, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toTop);
                break;
            }
            case 5:{
                float fromLeft = 0.0f - (rightDeltaX + leftPadTranslate / 2);
                float fromTop = 0.0f - (bottomDeltaY + topPadTranslate / 2);
                float toRight = watermarkFrame.getWidth() + dimen0 + leftPadTranslate;
                float toBottom = watermarkFrame.getHeight() + dimen1 + topPadTranslate;
                v.setX(fromLeft + leftPadRotate);
                v.setY(fromTop + topPadRotate);
                animateWatermark(5, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toRight,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toBottom);
                break;
            }
            case 6:{
                float fromRight = watermarkFrame.getWidth() + leftPadTranslate / 2 - deltaX;
                float fromTop = 0.0f - (bottomDeltaY + topPadTranslate / 2);
                float toLeft = 0 - watermarkFrame.getWidth() - dimen0 - leftPadTranslate;
                float toBottom = watermarkFrame.getHeight() + dimen1 + topPadTranslate;
                v.setX(fromRight);
                v.setY(fromTop);
                animateWatermark(6, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toLeft,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toBottom);
                break;
            }
            case 7:{
                float fromLeft = 0.0f - (rightDeltaX + leftPadTranslate / 2);
                float fromBottom = watermarkFrame.getHeight() + topPadTranslate / 2 - deltaY;
                float toRight = watermarkFrame.getWidth() + dimen0 + leftPadTranslate;
                float toTop = -watermarkFrame.getHeight() - topPadTranslate - dimen1;
                v.setX(fromLeft);
                v.setY(fromBottom);
                animateWatermark(7, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toRight,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toTop);
                break;
            }
            case 8:{
                float fromRight = watermarkFrame.getWidth() + leftPadTranslate / 2 - deltaX;
                float fromBottom = watermarkFrame.getHeight() + topPadTranslate / 2 - deltaY;
                float toLeft = 0 - watermarkFrame.getWidth() - dimen0 - leftPadTranslate;
                float toTop = 0 - watermarkFrame.getHeight() - dimen1 - topPadTranslate;
                v.setX(fromRight);
                v.setY(fromBottom);
                animateWatermark(8, startDuration, duration, audioTrack,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toLeft,
                        Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, toTop);
                break;
            }
            case 9:
                animateScrollDown(startDuration, duration, audioTrack, rightDeltaX, bottomDeltaY, dimen0, dimen1, deltaX, deltaY, leftPadTranslate, topPadTranslate, leftPadRotate, topPadRotate);
                break;
            case 10:
                animateScrollUp(startDuration, duration, audioTrack, rightDeltaX, bottomDeltaY, dimen0, dimen1, deltaX, deltaY, leftPadTranslate, topPadTranslate, leftPadRotate, topPadRotate);
                break;
            default:
                break;
        }

    }

    /**
     * Starts a repeating translate animation on the watermark view
     */
    private void animateWatermark(int animationType, long startOffset, long duration, int repeatMode,
                                  int fromXType, float fromX, int toXType, float toX,
                                  int fromYType, float fromY, int toYType, float toY){
        // The deltas are absolute offsets from the view's current position. The animation repeats
        // without end, waits startOffset first, and its repeat mode 1 or 2 restarts or reverses
        // each pass.
        View v = (StickerView) watermarkFrame.getChildAt(0);
        v.setAnimation(null);
        Animation animation = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        animation.setDuration(duration);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setStartOffset(startOffset);
        animation.setRepeatMode(repeatMode);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        v.startAnimation(animation);
    }

    /**
     * Scrolls the watermark from above the frame downwards
     */
    final void animateScrollDown(long startOffset, long duration, int repeatMode, float rightX, float bottomY, float width,
                                 float height, float deltaX, float deltaY, float leftPadTranslate, float topPadTranslate,
                                 int leftPadRotate, int topPadRotate){
        // Splits one pass: 60% scrolling, run as two halves, and 40% rest. A 5000 ms pass gives
        // 1500 ms per scroll half and 2000 ms of rest.
        long scrollTime = (long) (duration * 0.6);
        long halfScrollTime = scrollTime / 2L;
        long restTime = duration - scrollTime;
        View view = watermarkFrame.getChildAt(0);
        // addX, addY, xDist and yDist are activity fields, so they outlive this
        // call. The listener is handed the activity as its first argument.
        addX = 0.0f - deltaX;
        addY = 0.0f - bottomY;
        xDist = addX;
        yDist = watermarkFrame.getHeight() + height + topPadRotate * 2;
        view.setX(addX + leftPadRotate);
        view.setY(addY - topPadRotate);
        StickerView watermarkView = (StickerView) view;
        watermarkView.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, yDist);
        animation.setDuration(halfScrollTime);
        animation.setInterpolator(new LinearInterpolator());
        animation.setStartOffset(startOffset);
        animation.setFillAfter(false);
        animation.setAnimationListener(new SlideLoop(this, rightX, leftPadTranslate, topPadTranslate, deltaY, width, height,
                view, watermarkView, restTime, bottomY, deltaX, topPadRotate, leftPadRotate, halfScrollTime, repeatMode, animation,
                startOffset, duration));
        watermarkView.startAnimation(animation);
    }

    /**
     * Scrolls the watermark from below the frame upwards
     */
    final void animateScrollUp(long startOffset, long duration, int repeatMode, float rightX, float bottomY, float width,
                               float height, float deltaX, float deltaY, float leftPadTranslate, float topPadTranslate,
                               int leftPadRotate, int topPadRotate){
        long scrollTime = (long) (duration * 0.6);
        long halfScrollTime = scrollTime / 2L;
        long restTime = duration - scrollTime;
        View view = watermarkFrame.getChildAt(0);
        addX = 0.0f - deltaX;
        // Starts with the image's top at the frame's bottom. The first leg rises by the frame
        // height plus its own height, and SlideCycle receives the values for the legs that follow.
        addY = watermarkFrame.getHeight() - deltaY;
        xDist = addX;
        yDist = 0 - watermarkFrame.getHeight() - height - topPadRotate * 2;
        view.setX(addX + leftPadRotate);
        view.setY(addY + topPadRotate);
        StickerView watermarkView = (StickerView) view;
        watermarkView.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, yDist);
        animation.setDuration(halfScrollTime);
        animation.setStartOffset(startOffset);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(false);
        animation.setAnimationListener(new SlideCycle(this, rightX, leftPadTranslate, bottomY, topPadTranslate, width, height,
                view, watermarkView, restTime, deltaY, topPadRotate, leftPadRotate, halfScrollTime, repeatMode, deltaX, animation,
                startOffset, duration));
        watermarkView.startAnimation(animation);
    }

    /**
     * Scrolls the watermark downwards starting from the right edge
     */
    final void animateScrollDownRight(long startOffset, long duration, int repeatMode, long scrollTime, long restTime,
                                      float rightX, float bottomY, float width, float height, float deltaX, float deltaY,
                                      float leftPadTranslate, float topPadTranslate, int leftPadRotate, int topPadRotate){
        View view = watermarkFrame.getChildAt(0);
        // The right-edge variant starts with the image's right edge at the frame's right edge. It
        // uses the scroll and rest times it is given instead of splitting the duration.
        addX = watermarkFrame.getWidth() - rightX;
        addY = 0.0f - bottomY;
        xDist = 0.0f - deltaX;
        yDist = watermarkFrame.getHeight() + height + topPadRotate * 2;
        view.setX(addX - leftPadRotate);
        view.setY(addY + topPadRotate);
        StickerView watermarkView = (StickerView) view;
        watermarkView.clearAnimation();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, yDist);
        animation.setDuration(scrollTime);
        animation.setInterpolator(new LinearInterpolator());
        animation.setStartOffset(startOffset);
        animation.setFillAfter(false);
        animation.setAnimationListener(new SlideOffset(this, leftPadTranslate, deltaX, topPadTranslate, deltaY, width, height,
                view, watermarkView, restTime, bottomY, topPadRotate, leftPadRotate, scrollTime, startOffset, duration, repeatMode, rightX));
        watermarkView.startAnimation(animation);
    }

    /**
     * Scrolls the watermark upwards starting from the right edge
     */
    final void animateScrollUpRight(long startOffset, long duration, int repeatMode, long scrollTime, long restTime,
                                    float rightX, float bottomY, float width, float height, float deltaX, float deltaY,
                                    float leftPadTranslate, float topPadTranslate, int leftPadRotate, int topPadRotate){
        View view = watermarkFrame.getChildAt(0);
        // Starts at the frame's right edge and bottom, and scrolls up by the frame height plus the
        // image height over scrollTime.
        addX = watermarkFrame.getWidth() - rightX;
        addY = watermarkFrame.getHeight() - deltaY;
        xDist = 0.0f - deltaX;
        yDist = -watermarkFrame.getHeight() - height - topPadRotate * 2;
        view.setX(addX - leftPadRotate);
        view.setY(addY + topPadRotate);
        StickerView watermarkView = (StickerView) view;
        watermarkView.clearAnimation();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, yDist);
        animation.setDuration(scrollTime);
        animation.setInterpolator(new LinearInterpolator());
        animation.setStartOffset(startOffset);
        animation.setFillAfter(false);
        animation.setAnimationListener(new SlideReverse(this, leftPadTranslate, deltaX, bottomY, topPadTranslate, width, height,
                view, watermarkView, restTime, deltaY, topPadRotate, leftPadRotate, scrollTime, startOffset, duration, repeatMode, rightX));
        watermarkView.startAnimation(animation);
    }

    /**
     * Starts a transition on the video frame when the controls change
     */
    private void beginPanelTransition(){
        // If the transition is cancelled, the sticker is made visible again.
        Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionCancel(Transition transition) {
                if(watermarkFrame.getChildCount() > 0){
                    ((StickerView) watermarkFrame.getChildAt(0)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTransitionEnd(Transition transition) {}

            @Override
            public void onTransitionPause(Transition transition) {}

            @Override
            public void onTransitionResume(Transition transition) {}

            @Override
            public void onTransitionStart(Transition transition) {}
        };
        TransitionManager.beginDelayedTransition(relativeFrame,
                new TransitionSet().addTransition(new ChangeBounds()).addTransition(new ChangeImageTransform())
                        .addListener(transitionListener));
    }

    /**
     * Shows the back and preview buttons
     */
    private void showBackButtons(){
        findViewById(R.id.btn_back_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_preview_rl).setVisibility(View.VISIBLE);
    }

    /**
     * Asks for confirmation before deleting a saved position preset
     */
    private void showDeletePresetDialog(final ColorStyle preset){
        // Asks before deleting a preset. A deleted-row count of 0 shows an error toast and keeps
        // the preset in the editor.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogue);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        Button no = (Button) dialog.findViewById(R.id.btn_no);
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        ((TextView) dialog.findViewById(R.id.header_text)).setText(R.string.delete_position_preset);
        msg.setText(R.string.delete_position_preset_msg);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(TemplateDatabaseHelper.create(AddWatermarkVideo.this).deletePreset(preset.getIndex()) != 0){
                        editorController.removeStyle(preset);
                    }else{
                        Toast.makeText(AddWatermarkVideo.this, getResources().getString(R.string.error_while_deleting), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    public void onDeviceSupportChecked(boolean supported){
        if(!supported){
            showNotSupportedDialog();
        }
    }

    @Override
    public Bitmap loadBitmap(Context context, int templateId, String path) {
        return createWatermarkBitmap(templateId, path != null && !path.equals("") ? Uri.parse("file://" + path) : null, true);
    }

    @Override
    public boolean selectIndex(int animationType) {
        // Stores the animation type used by startPreview and start.
        watermarkType = animationType;
        return true;
    }

    @Override
    public void cancelDrag() {
    }

    @Override
    public int[] computeDimensions(Context context, int width, int height, int maxWidth, int maxHeight) {
        return new int[0];
    }

    @Override
    public boolean setSnap(boolean reverse) {
        // reverse maps to 2, which is Animation.REVERSE, and otherwise to 1, which is
        // Animation.RESTART.
        if(reverse){
            audioTrack = 2;
        }else{
            audioTrack = 1;
        }
        return true;
    }

    @Override
    public void clearSelection() {
        showBackButtons();
    }

    @Override
    public void commit2() {
        // Builds a preset from the current item's box and colors, and a map of display values,
        // then opens the save dialog.
        try {
            HashMap map = new HashMap<>();
            EditSettings item = (EditSettings) watermarks.get(selectedIndex);
            ComponentInfo wp = item.getOverlayStyle();
            float oldX = wp.getPosX();
            float oldY = wp.getPosY();
            float oldWidth = wp.getWidth();
            float oldHeight = wp.getHeight();
            ColorStyle preset = new ColorStyle();
            StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
            // Fits the stored source size into the box and centers it, so the preset stores the
            // drawn image rather than the padded box.
            float[] dimen = JniUtils.getResizeDimensFloatJni(this, item.getDelay(), item.getFadeOut(), oldWidth, oldHeight);
            float newWidth = dimen[0];
            float newHeight = dimen[1];
            float newX = oldX + (oldWidth - newWidth) / 2;
            float newY = oldY + (oldHeight - newHeight) / 2;
            String[] watermarkPosition = ImageUtils.getWatermarkPosition(item.getIndex(), item.getColorIndex(), newX, newY, newWidth, newHeight, wp.getRotation());
            String horizontal = watermarkPosition[0];
            // Turns the L/R and T/B codes into localized words. Any other code reads as center, so
            // the text looks like "Left, Top".
            String position = (horizontal.equals("L") ? getResources().getString(R.string.left)
                    : watermarkPosition[0].equals("R") ? getResources().getString(R.string.right)
                    : getResources().getString(R.string.center)) + ", "
                    + (watermarkPosition[1].equals("T") ? getResources().getString(R.string.top)
                    : watermarkPosition[1].equals("B") ? getResources().getString(R.string.bottom)
                    : getResources().getString(R.string.center));
            int buttonsPadding = DeviceUtils.dpToPx(this, 30) * 2;
            map.put(getString(R.string.position), position);
            // Percentages are taken against the current relativeFrame layout size. A posX of 96 in
            // a 480-wide frame shows "20 %".
            map.put(getString(R.string.positionLeft), formatPercent(wp.getPosX(), relativeFrame.getLayoutParams().width));
            map.put(getString(R.string.positionTop), formatPercent(wp.getPosY(), relativeFrame.getLayoutParams().height));
            map.put(getString(R.string.watermarkWidth), formatPercent(wp.getWidth(), relativeFrame.getLayoutParams().width));
            map.put(getString(R.string.watermarkHeight), formatPercent(wp.getHeight(), relativeFrame.getLayoutParams().height));
            // Scale is shown as the view width without the two borders, relative to three times
            // the content width.
            map.put(getString(R.string.scale), formatPercent(Math.round(watermarkView.getWidth() - buttonsPadding), Math.round(watermarkView.getMainWidth() * 3.0f)));
            int rotation = Math.round(wp.getRotation());
            preset.setRotationProgress(rotation);
            preset.setDelay(Math.round(watermarkView.getWidth()));
            map.put(getString(R.string.rotation), String.valueOf(rotation));
            preset.setStyleType("FREESTYLE");
            preset.setIconName("freestyle_preset_icon");
            // The preset's setters hold geometry: setRotation and setScale take the center,
            // setMargin and setOffset the size, and setHueProgress and setOpacityProgress the
            // frame size. removeItem reads the same getters back, so keep both in step.
            preset.setRotation(Math.round(newX + newWidth / 2));
            preset.setScale(Math.round(newY + newHeight / 2));
            preset.setMargin(newWidth);
            preset.setOffset(newHeight);
            preset.setDurationValue(1);
            preset.setHueProgress(relativeFrame.getLayoutParams().width);
            preset.setOpacityProgress(relativeFrame.getLayoutParams().height);
            map.put(getString(R.string.color), String.valueOf(wp.getStcColor()));
            map.put(getString(R.string.opacity), String.valueOf(wp.getStcOpacity()) + " %");
            // Hue is shown as a share of 360: a hue of 90 reads "25 %".
            map.put(getString(R.string.hue), formatPercent(wp.getStcHue(), 360.0f));
            preset.setStyleHue(wp.getStcColor());
            preset.setOpacity(wp.getStcOpacity());
            preset.setColorOrHue(wp.getStcHue());
            preset.setStyleOpacity(getWatermarkPlacement());
            createPresetDialog(preset, map);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean removeItem(ColorStyle preset) {
        // A non-null preset is applied and puts the screen in preset mode. A null preset only
        // unlinks the current style.
        if(preset != null){
            inPresetMode = true;
            final EditSettings item = (EditSettings) watermarks.get(selectedIndex);
            ComponentInfo wp = ((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle();
            // A styleOpacity of 2, meaning a solid color, restores "white" mode. The other modes
            // restore "colored".
            saveWatermarkSettings(preset.getColorOrHue(), preset.getStyleHue(), preset.getStyleOpacity() == 2 ? "white" : "colored", preset.getOpacity());
            item.setStyle(preset.getIndex());
            float centerX = preset.getRotation();
            float centerY = preset.getScale();
            float presetWidth = preset.getMargin();
            float presetHeight = preset.getOffset();
            float frameWidth = preset.getHueProgress();
            float frameHeight = preset.getOpacityProgress();
            int width = relativeFrame.getLayoutParams().width;
            int height = relativeFrame.getLayoutParams().height;
            int presetFrameWidth = (int) frameWidth;
            int presetFrameHeight = (int) frameHeight;
            JniUtils.getResizeDimensJni(this, presetFrameWidth, presetFrameHeight, width, height);
            JniUtils.getCurrentGridJni(this, (int) centerX, (int) centerY, presetFrameWidth, presetFrameHeight);
            // Maps the preset's box from the frame it was saved in to the current frame size.
            double[] position = ImageUtils.calculateWMPosition(frameWidth, frameHeight, centerX - presetWidth / 2, centerY - presetHeight / 2,
                    presetWidth, presetHeight, preset.getRotationProgress(), width, height);
            wp.setPosX((float) position[0]);
            wp.setPosY((float) position[1]);
            wp.setWidth((int) Math.round(position[2]));
            wp.setHeight((int) Math.round(position[3]));
            wp.setRotation(preset.getRotationProgress());
            if(watermarkFrame.getChildCount() > 0){
                final StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
                // The box is pushed to the view, stored on the item and laid out again. The editor
                // sync is posted so it reads the measured width.
                watermarkView.setComponentInfo(wp, false, true);
                updateWatermarkProperties(relativeFrame.getLayoutParams().width, relativeFrame.getLayoutParams().height, wp);
                watermarkView.requestLayout();
                watermarkView.postInvalidate();
                if(editorController != null){
                    watermarkView.post(new Runnable() {
                        @Override
                        public void run() {
                            editorController.setWidth((int) ((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getRotation());
                            DeviceUtils.dpToPx(AddWatermarkVideo.this, 30);
                            editorController.setScaleProgress(watermarkView.getWidth());
                            editorController.setHeight(item.getStyle());
                        }
                    });
                }
            }
        }else if(((EditSettings) watermarks.get(selectedIndex)).getStyle() != -1){
            ((EditSettings) watermarks.get(selectedIndex)).setStyle(-1);
            editorController.setHeight(-1);
        }
        return true;
    }

    @Override
    public void setEditorActive(boolean delay) {
        // Focuses the chosen field and asks for the keyboard, then restoreTimeFields fills both
        // fields and shows the panel.
        if(delay){
            delayInput.setFocusable(true);
            delayInput.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(delayInput, InputMethodManager.SHOW_IMPLICIT);
        }else{
            durationInput.setFocusable(true);
            durationInput.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(durationInput, InputMethodManager.SHOW_IMPLICIT);
        }
        restoreTimeFields(delayValue, durationValue);
    }

    @Override
    public boolean isDirty() {
        // Opens a panel edit: the sticker is locked, the navigation buttons are hidden, and a copy
        // of the item is taken for setLocked(true) to restore.
        setWatermarkLocked(true);
        hideBackButtons();
        watermarkBackup = new EditSettings((EditSettings) watermarks.get(selectedIndex));
        return true;
    }

    @Override
    public boolean addItem(ColorStyle preset) {
        showDeletePresetDialog(preset);
        return true;
    }

    @Override
    public String saveBitmapToAppStorage(Bitmap bitmap) {
        String path;
        try {
            // The timestamp name keeps each saved sticker separate in the app's stickers folder.
            // An IOException gives null.
            path = MediaHelper.saveImageToAppStorage(this, bitmap, "stkr_" + System.currentTimeMillis() + ".png", "stickers", new ErrorLogger());
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }

    @Override
    public void rebuild() {
        hideBackButtons();
    }

    @Override
    public byte[] loadEncryptedResource(Context context, String path) {
        return new byte[0];
    }

    @Override
    public boolean filterBy(String path) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean onDrop(LayoutStyle watermarkTab, int opacity, GesturePhase state) {
        // Opacity changes are shown live but stored, and sent to the editor, only at STOP.
        ComponentInfo wp = ((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle();
        if(watermarkFrame.getChildCount() > 0){
            ((StickerView) watermarkFrame.getChildAt(0)).setAlphaProg(opacity);
        }
        if(state == GesturePhase.STOP){
            saveWatermarkSettings(wp.getStcHue(), wp.getStcColor(), wp.getColorType(), opacity);
            editorController.setOpacity(opacity);
        }
        return true;
    }

    @Override
    public void resetState() {
        setWatermarkLocked(false);
        showBackButtons();
    }

    @Override
    public boolean setVisibleState(boolean refresh) {
        // Ends a panel edit by keeping the changes. With refresh, the backup is dropped and the
        // editor is seeded again from the stored item.
        inPresetMode = false;
        setWatermarkLocked(false);
        showBackButtons();
        if(refresh){
            watermarkBackup = null;
            StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
            OverlayConfig wSettings = new OverlayConfig();
            wSettings.setMode(LayoutStyle.FREESTYLE);
            wSettings.setLayer(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity());
            wSettings.setStartX(getWatermarkPlacement());
            wSettings.setStartY(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcColor());
            wSettings.setWidth(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcHue());
            wSettings.setVolume((int) ((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getRotation());
            int buttonsPadding = DeviceUtils.dpToPx(this, 30) * 2;
            wSettings.setScale(Math.round(watermarkView.getWidth()));
            wSettings.setIndex(((EditSettings) watermarks.get(selectedIndex)).getStyle());
            wSettings.setOpacity((float) buttonsPadding);
            wSettings.setSpeed(Math.round(watermarkView.getMainWidth() * 3 + buttonsPadding));
            editorController.applyTool(wSettings);
        }
        if(editorController != null){
            editorController.isActive();
        }
        return true;
    }

    @Override
    public boolean isAnimating() {
        return false;
    }

    @Override
    public boolean setLocked(boolean restore) {
        // Ends a panel edit. With restore, the backup replaces the item and the view, and the
        // editor is seeded again after layout.
        inPresetMode = false;
        setWatermarkLocked(false);
        showBackButtons();
        if(restore){
            watermarks.set(selectedIndex, watermarkBackup);
            final StickerView watermarkView = (StickerView) watermarkFrame.getChildAt(0);
            watermarkView.setComponentInfo(watermarkBackup.getOverlayStyle(), false, true);
            if(editorController != null){
                watermarkView.post(new Runnable() {
                    @Override
                    public void run() {
                        OverlayConfig wSettings = new OverlayConfig();
                        wSettings.setMode(LayoutStyle.FREESTYLE);
                        wSettings.setLayer(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcOpacity());
                        wSettings.setStartX(getWatermarkPlacement());
                        wSettings.setStartY(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcColor());
                        wSettings.setWidth(((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getStcHue());
                        wSettings.setVolume((int) ((EditSettings) watermarks.get(selectedIndex)).getOverlayStyle().getRotation());
                        int buttonsPadding = DeviceUtils.dpToPx(AddWatermarkVideo.this, 30) * 2;
                        watermarkView.setBorderVisibility(true);
                        watermarkView.setEditMode(true);
                        wSettings.setScale(Math.round(watermarkView.getWidth()));
                        wSettings.setIndex(((EditSettings) watermarks.get(selectedIndex)).getStyle());
                        wSettings.setOpacity((float) buttonsPadding);
                        wSettings.setSpeed(Math.round(watermarkView.getMainWidth() * 3 + buttonsPadding));
                        editorController.applyTool(wSettings);
                    }
                });
            }
        }
        if(editorController != null){
            editorController.isActive();
        }
        return true;
    }

    @Override
    public boolean onSwipe(int value, GesturePhase state) {
        return false;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean setHighlight(boolean highlight) {
        return false;
    }

    public void start(){
        // The box is read while the sticker is at home, which onClick ensures by leaving preview
        // first.
        VideoParams vParams = buildVideoParams();
        // The receiver is registered only when no encode is running, since a busy service means
        // this job will not start.
        if(!isServiceRunning(VideoEncodeService.class)){
            ContextCompat.registerReceiver(getApplicationContext(), progressReceiver,
                    new IntentFilter("myBroadcastAddWatermark"), ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        if(videoPath != null){
            // Type 0 encodes a static watermark with a fixed 0 s start time and 8 s duration.
            // Otherwise the start time defaults to 0 when empty and the duration field is parsed.
            if(watermarkType == 0){
                saveAndEncode(outputPath, vParams, 0, 8);
            }else{
                String delaytime = delayInput.getText().toString();
                if(TextUtils.isEmpty(delaytime)){
                    delaytime = String.valueOf(0);
                }
                String keepThis = durationInput.getText().toString();
                saveAndEncode(outputPath, vParams, Integer.parseInt(delaytime), Integer.parseInt(keepThis));
            }
        }else{
            showUploadError();
        }
    }
    private boolean saveWatermarkBitmap(Activity context, Bitmap bmp, boolean opaque){
        try{
            String fileName;
            // Callers pass true, which writes a PNG so transparency survives. The saved path goes
            // to outputPath, and null means failure.
            if(opaque){
                fileName = "watermark" + ".png";
            }else {
                fileName = "watermark" + ".jpg";
            }
            outputPath =  MediaHelper.saveImageToAppStorage(this, bmp, fileName, "Watermarks", new ErrorLogger());
            return outputPath != null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
            Log.i("testing", "Exception" + e.getMessage());
            return false;
        }
    }
    private void saveAndEncode(final String outputFile, final VideoParams vParams, final int delay, final int keepThis) {
        // The one-element array lets the background thread pass its result to the dismiss
        // listener.
        final boolean[] result = new boolean[]{false};
        final ProgressDialog pd = ProgressDialog.show(this, "", DeviceUtils.typefaceSpannedFromText(this, typeface, getString(R.string.plzwait)), true);
        pd.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run(){
                try {
                    View view = watermarkFrame.getChildAt(0);
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = false;
                    Bitmap bmp = watermarkBitmap;
                    try {
                        Bitmap cartoon = watermarkBitmap;
                        // "white" mode tints through LightingColorFilter(0, color), which replaces
                        // each pixel's RGB with the color and keeps its alpha. Other modes save
                        // the bitmap unchanged.
                        if (((StickerView) view).getColorType().equals("white")) {
                            cartoon = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                            Canvas canvas = new Canvas(cartoon);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            paint.setColorFilter(new LightingColorFilter(0, ((StickerView) view).getColor()));
                            canvas.drawBitmap(bmp, 0f, 0f, paint);
                        }
                        result[0] = saveWatermarkBitmap(AddWatermarkVideo.this, cartoon, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError(e, "Exception");
                    }
                    // Keeps the wait dialog up for at least two seconds.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    ErrorLogger.logError(e, "Exception");
                }
                // Dialog.dismiss posts itself to the UI thread when called from another thread, so
                // the listener below runs on the UI thread.
                pd.dismiss();
            }
        }).start();
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A successful save starts encoding with the current animation type. A failed save
                // ends in the upload error.
                if (result[0]) {
                    startVideoEncoding(watermarkType, vParams, delay, keepThis);
                }else{
                    showUploadError();
                }
            }
        });

    }
}
