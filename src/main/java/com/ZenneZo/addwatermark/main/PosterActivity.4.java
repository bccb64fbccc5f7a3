package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;
import com.ZenneZo.addwatermark.video.AddWatermarkVideo;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;
import com.google.firebase.analytics.FirebaseAnalytics;
import click.ClickListener;
import app.image.DeviceUtils;
import parcel.UriListParcel;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import stickerview.ComponentInfo;
import stickerview.StickerView;
import app.ui2.BorderedStickerView;

import java.io.File;
import java.util.HashMap;

import uz.shift.colorpicker.LineColorPicker;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {
    public ColorListener controller;
    float posterWidth;
    float posterHeight;
    float scaleFactor;
    RelativeLayout canvasLayout;
    RelativeLayout backgroundLayer;
    RelativeLayout colorPanel2, backgroundLayout;
    LinearLayout toolsLayout;
    RelativeLayout canvasPanel;
    private LineColorPicker colorPicker, backgroundColorPicker, textColorPicker;
    SeekBar brightnessSeekBar;
    SeekBar alphaSeek;
    SeekBar hueSeek;

    SeekBar activeSeekBar = null;

    SeekBar opacitySeekBar;
    SeekBar bgAlphaSeek;

    String aspectRatio = "1:1";
    String backgroundPath = "";
    String backgroundId = "";

    String currentShapeKey = "";
    String colorValue = "";
    String currentBgKey = "";
    String videoPath = "";

    int selectedPosition = 0;

    boolean backgroundVisible = true;
    boolean allLoaded = true;


    int textColor = Color.parseColor("#ffffff");
    String fontName = "default";
    String backgroundDrawable = "0";
    String backgroundColorHex;

    int textAlpha = 100;
    int backgroundAlpha = 0;
    int bgColor = 0;
    float targetSize = 0.0f;
    RelativeLayout backgroundPanel;
    int pendingTemplateIndex = 0;
    int selectedIndex = -1;
    int selectedIndex2;
    UriListParcel cropOptions = null;

    String currentText;
    ProgressDialog progressDialog;
    ImageButton cropForm;

    private float fontScale = 1.0f;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private TextView firstTabText;
    private TextView titleTextA;
    private TextView labelStroke;
    ScrollView scrollView;
    private ViewPager stickerPager;
    private AppPreferencesStore helper;
    SharedPreferences.Editor prefsEditor;
    private Animation fadeAnimation;
    private Animation fadeOutAnimation;

    private Bitmap cachedBitmap;
    private FirebaseAnalytics analytics;
    private float maxScale = 1.0f;
    private int jpegQuality = 90;

    HashMap fontMap;

    ImageView backgroundImage;
    private boolean isDirty = false;

    private TextView[] tabLabels = new TextView[6];
    /**
     * Starting at 0 lets the first navigation through, since elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0L;

    /**
     * Sizes the canvas panel to the bitmap's pixel size and keeps the bitmap, so applyTiledTexture
     * can later retile it.
     */
    private void showPosterBitmap(Bitmap posterBitmap) {
        canvasPanel.getLayoutParams().width = posterBitmap.getWidth();
        canvasPanel.getLayoutParams().height = posterBitmap.getHeight();
        canvasPanel.postInvalidate();
        // Changed layout params take effect only after requestLayout. postInvalidate alone would
        // only redraw at the old size.
        canvasPanel.requestLayout();
        backgroundImage.setImageBitmap(posterBitmap);
        cachedBitmap = posterBitmap;
    }


    /**
     * At most one of the three tabs is highlighted. Any other id leaves all three in the filled,
     * teal style.
     */
    private void selectSecondaryTab(int selectedTabId) {
        boolean isTextSelected = selectedTabId == R.id.btnText;
        boolean isImageSelected = selectedTabId == R.id.btnImages;
        boolean isFrameSelected = selectedTabId == R.id.btnFrame;

        firstTabText.setBackgroundResource(isTextSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);

        firstTabText.setTextColor(isTextSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

        titleTextA.setBackgroundResource(isImageSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);
        titleTextA.setTextColor(isImageSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

        labelStroke.setBackgroundResource(isFrameSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);
        labelStroke.setTextColor(isFrameSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

    }


    /**
     * Only views whose border is visible, meaning selected ones, receive the drawable.
     */
    private void applyBackgroundToBorders(String drawableName) {

        int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());

        int totalViews = canvasLayout.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof BorderedStickerView) {
                BorderedStickerView borderedView = (BorderedStickerView) view;
                {
                    if (borderedView.getBorderVisibility()) {
                        // A zero progress is raised to 127 before it is used, so the drawable is
                        // never applied with a zero alpha.
                        if (bgAlphaSeek.getProgress() == 0) {
                            bgAlphaSeek.setProgress(127);
                        }
                        borderedView.setBgDrawable(drawableName);
                        borderedView.setBgAlpha(bgAlphaSeek.getProgress());

                        // A drawable replaces any solid color. The color value is cleared and the
                        // picker deselected, so only one of the two stays active.
                        bgColor = 0;
                        ((BorderedStickerView) canvasLayout.getChildAt(i)).getTextInfo().setBgDrawable(drawableName);
                        backgroundDrawable = borderedView.getBgDrawable();
                        backgroundAlpha = bgAlphaSeek.getProgress();
                        backgroundColorPicker.setColorSelected(false);

                    }
                }
            }
        }
    }

    private void applyFontToBorders(String selectedFont) {
        // The font name is stored even when no view is currently selected.
        fontName = selectedFont;

        int totalViews = canvasLayout.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof BorderedStickerView) {
                BorderedStickerView borderedView = (BorderedStickerView) view;
                if (borderedView.getBorderVisibility()) {
                    borderedView.setTextFont(selectedFont);
                }
            }
        }
    }

    /**
     * Returning true consumes every event that reaches this listener, so the view's own touch
     * handling, clicks included, never runs.
     */
    private void disableTouchInput(View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Adds a 200dp square sticker centred on the canvas panel. For a 1080px-wide panel at density
     * 3, 100dp is 300px, so posX is 540 - 300 = 240 and the width is 600px.
     */
    private void addSticker(String shapeKey, String colorCode) {
        if (colorPanel2.getVisibility() == View.GONE) {
            colorPanel2.setVisibility(View.VISIBLE);
            colorPanel2.startAnimation(fadeAnimation);
            if (toolsLayout.getVisibility() == View.VISIBLE) {
                toolsLayout.setVisibility(View.GONE);
            }
        }
        // These seek bars must be reset before the ComponentInfo is built, because setHue below
        // reads hueSeek's progress.
        alphaSeek.setProgress(100);
        hueSeek.setProgress(1);
        ComponentInfo textInfo = new ComponentInfo();
        textInfo.setPosX(canvasPanel.getWidth() / 2.0f - DeviceUtils.dpToPx(this, 100f));
        textInfo.setPosY(canvasPanel.getHeight() / 2.0f - DeviceUtils.dpToPx(this, 100f));
        textInfo.setWidth(DeviceUtils.dpToPx(this, 200f));
        textInfo.setHeight(DeviceUtils.dpToPx(this, 200f));
        textInfo.setRotation(0.0f);
        textInfo.setResourceName(shapeKey);
        textInfo.setBitmap(null);
        textInfo.setBackgroundColorHex(backgroundColorHex);
        textInfo.setComponentType("STICKER");
        textInfo.setOpacity(100);
        textInfo.setColor(0);
        textInfo.setColorCode(colorCode);
        textInfo.setHue(hueSeek.getProgress());
        textInfo.setXyRotation("0,0");
        textInfo.setXRotateProgress(45);
        textInfo.setYRotateProgress(45);
        textInfo.setZRotateProgress(180);
        textInfo.setScaleProgress(10);
        StickerView stickerView = new StickerView(PosterActivity.this);
        stickerView.setConfirmationbeforeDelete(true);
        stickerView.setStickerViewListener(this);
        // The parent size is in poster units, while the layout size is the panel's current pixel
        // size. The two can differ.
        stickerView.setParentSize(posterWidth, posterHeight);
        stickerView.setDrawWithPath(true);
        stickerView.setComponentInfo(textInfo, true, false);
        // Each sticker gets a fresh generated id so sibling views in canvasLayout never share one.
        stickerView.setId(View.generateViewId());
        stickerView.setLayoutSize(canvasPanel.getWidth(), canvasPanel.getHeight());
        canvasLayout.addView(stickerView);
        // The border is turned on after addView, so the new sticker appears already selected.
        stickerView.setBorderVisibility(true);
    }

    /**
     * An empty path does nothing, and so does any call made before a poster bitmap has been shown.
     */
    private void applyTiledTexture(String textureAssetPath) {
        if (textureAssetPath.equals("")) {
            return;
        }
        if (cachedBitmap != null) {
            // Tiling always starts from the last bitmap shown, and the result then becomes the new
            // cached bitmap.
            Bitmap resultBitmap = ImageUtils.getTiledBitmap(this, textureAssetPath, cachedBitmap, brightnessSeekBar);
            showPosterBitmap(resultBitmap);
        }
    }

    /**
     * Only the yes button leaves the screen. The analytics event is logged first, and the exit
     * animation is set after finish() so it replaces the default one.
     */
    private void showBackDialog() {
        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_warning);
        // The dialog fills the whole screen, and its window background is made transparent below,
        // so only the layout's own content shows.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.text_content);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);

        title.setTypeface(boldTypeface);
        message.setTypeface(regularTypeface);

        cancelButton.setTypeface(regularTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setTypeface(regularTypeface);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                java.util.Map<String, Object> params = null;
                AnalyticsLogger.INSTANCE.logEvent(PosterActivity.this, "create_watermark_back", params);
                finish();
                dialog.dismiss();
                overridePendingTransition(0, R.anim.modal_out);
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }

    /**
     * The bitmap is resized to a square of posterWidth on both sides, and the float width is
     * truncated, so 1080.7 becomes 1080. Tiling with backgroundId is applied only for created
     * posters in texture mode.
     */
    private void prepareBitmap(String saveMode, String viewType, Bitmap saveAbleBitmap, String fromTool) {
        int posterSize = (int) posterWidth;
        Bitmap sizedBitmap = ImageUtils.resizeBitmap(this, saveAbleBitmap, posterSize, posterSize);
        if (fromTool.equals("created")) {
            if (viewType.equals("Texture")) {
                Bitmap taskBitmap = ImageUtils.getTiledBitmap(this, backgroundId, sizedBitmap, brightnessSeekBar);
                setPosterBitmap(taskBitmap, "created");
            } else {
                setPosterBitmap(sizedBitmap, "created");
            }
        } else {
            setPosterBitmap(sizedBitmap, "nonCreated");
        }
    }

    private void rememberPanel(int index) {
        View view = canvasLayout.getChildAt(index);
        if (view instanceof BorderedStickerView) {
            ((BorderedStickerView) canvasLayout.getChildAt(index)).setBorderVisibility(true);
        }

        if (view instanceof StickerView) {
            ((StickerView) canvasLayout.getChildAt(index)).setBorderVisibility(true);
        }
    }

    private void onExitRequested() {
        // The feedback prompt replaces the back dialog only on a fresh install where feedback has
        // not yet been submitted.
        if (!helper.isCreateWmFeedbackSubmitted() && helper.isFreshInstall()) {
            addComposeItem(helper);
        } else {
            showBackDialog();
        }


    }

    private void showDeleteDialog(View currentStickerView) {

        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_component);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(regularTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        yes.setTypeface(regularTypeface);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before the delete runs. Views that are neither sticker type
                // are left untouched.
                dialog.dismiss();

                if (currentStickerView instanceof StickerView) {
                    ((StickerView) currentStickerView).deleteView();
                } else if (currentStickerView instanceof BorderedStickerView) {
                    ((BorderedStickerView) currentStickerView).deleteView();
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
     * Saving runs on a worker thread while a non-cancelable progress dialog blocks input. All
     * navigation waits for the dialog's dismiss listener, so it only runs after
     * saveWatermarkRecord has returned and selectedIndex2 holds the new record's id.
     */
    private void resetPreview() {
        ProgressDialog progress = ProgressDialog.show(PosterActivity.this, "", DeviceUtils.typefaceSpannedFromResource(this, regularTypeface, R.string.data_is_saving), true);
        progress.setCancelable(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                selectedIndex2 = (int) saveWatermarkRecord("USER", "white");
                progress.dismiss();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The "isChanged" flag is set only when a color or a background key was picked.
                // commit() writes synchronously, so the flag is stored before any navigation
                // below.
                if (!colorValue.equals("") || !currentBgKey.equals("")) {
                    prefsEditor.putBoolean("isChanged", true);
                    prefsEditor.commit();
                }
                boolean fromPdf = getIntent().getExtras().getBoolean("fromPdf", false);
                Uri pdfUri = null;
                if (fromPdf) {
                    pdfUri = getIntent().getData();
                }
                // The intent extras choose one exit route: from main, for a watermark change, from
                // a PDF, or the default editor hand-off.
                if (getIntent().getBooleanExtra("fromMainActivity", false)) {
                    // While either processing service is running, the exit dialog is shown and
                    // navigation does not happen.
                    if (isServiceRunning(WatermarkProcessingService.class) || isServiceRunning(VideoEncodeService.class)) {
                        showExitDialog();
                    } else {
                        // debounce right before navigating
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        // The debounce time is recorded only when navigation goes ahead, so a
                        // blocked tap does not extend the window.
                        lastClickTime = SystemClock.elapsedRealtime();
                        openShareScreen();
                    }

                } else if (getIntent().getBooleanExtra("forChangeWm", false)) {
                    // The caller gets the new template id back with a flag marking it as present.
                    // No new screen is started.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("templateId", selectedIndex2);
                    returnIntent.putExtra("isTemplateIdRecieved", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    overridePendingTransition(R.anim.modal_in, 0);

                    finish();
                } else if (fromPdf) {
                    if (pdfUri != null)
                        openPdfActivity(pdfUri);
                } else {
                    // The video editor is the default. A non-null cropOptions switches to the
                    // image editor, and both receive the same three extras.
                    Intent intent = new Intent(getApplicationContext(), AddWatermarkVideo.class);
                    if (cropOptions != null) {
                        intent = new Intent(getApplicationContext(), AddWatermarkActivity.class);
                    }
                    intent.putExtra("templateId", selectedIndex2);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("ParcelableUri", cropOptions);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_in, 0);
                    finish();
                }
            }
        });
    }

    private void showSizeDialog(String text) {
        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_size);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        TextView title = (TextView) dialog.findViewById(R.id.header_text);
        TextView textContent = (TextView) dialog.findViewById(R.id.txt_message);
        Button number1 = (Button) dialog.findViewById(R.id.btn_number1);
        Button number2 = (Button) dialog.findViewById(R.id.text_content);
        Button number3 = (Button) dialog.findViewById(R.id.btn_number3);
        Button reduce = (Button) dialog.findViewById(R.id.btn_number4);
        Button org = (Button) dialog.findViewById(R.id.btn_original);
        final EditText sizeEt = (EditText) dialog.findViewById(R.id.size_et);
        final TextView hintTv = (TextView) dialog.findViewById(R.id.hint);
        Button ok = (Button) dialog.findViewById(R.id.btn_Ok);

        number3.setTypeface(regularTypeface);
        reduce.setTypeface(regularTypeface);
        org.setTypeface(regularTypeface);
        title.setTypeface(boldTypeface);
        textContent.setTypeface(regularTypeface);
        sizeEt.setTypeface(regularTypeface);
        hintTv.setTypeface(regularTypeface);
        ok.setTypeface(regularTypeface);

        // "Option" shows the fixed size buttons. "BestSize" hides them and offers the 80%
        // reduction. Any other value hides them and offers a return to the original size.
        if (text.equals("Option")) {
            title.setText(getResources().getString(R.string.size));
        } else if (text.equals("BestSize")) {
            title.setText(getResources().getString(R.string.best_img_size));
            textContent.setText(getResources().getString(R.string.reduce_your_image_size_to_20_of_orignal));
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.button_layout);
            layout.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);
            reduce.setVisibility(View.VISIBLE);
        } else {
            title.setText(getResources().getString(R.string.best_img_size));
            textContent.setText(getResources().getString(R.string.want_to_change_size));
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.button_layout);
            layout.setVisibility(View.GONE);
            reduce.setVisibility(View.GONE);
            org.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.VISIBLE);
        }
        sizeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        sizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence str, int count, int onTextLenth,
                                      int afterTextLength) {
                // The hint view mirrors the typed text and falls back to the hint string once the
                // field is empty.
                hintTv.setText(str);
                if (str.length() == 0) {
                    hintTv.setHint(getResources().getString(R.string.hint_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetSize = 2048f;
                saveAsPng(currentText, false);
                dialog.dismiss();
            }
        });

        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetSize = 1024f;
                saveAsPng(currentText, false);
                dialog.dismiss();
            }
        });

        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                targetSize = 512f;
                saveAsPng(currentText, false);
            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // shrink the target size by 20% and save again
                pendingTemplateIndex++;
                // Each press keeps 80% of the current target. For example, 1024 becomes 819.2 and
                // then 655.36. pendingTemplateIndex counts how many reductions were made.
                targetSize = (targetSize * 80f) / 100f;
                saveAsPng(currentText, false);

            }
        });
        org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Original" clears both the target size and the reduction count, so a later
                // reduce starts from zero.
                targetSize = 0;
                pendingTemplateIndex = 0;
                dialog.dismiss();

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sizeVal = sizeEt.getText().toString();
                try {
                    if (!sizeVal.equals("")) {
                        // Accepted sizes are 10 to 2048 inclusive. Empty input is ignored without
                        // a message. Non-numeric text, or a number too large for an int, throws
                        // NumberFormatException and shows the out-of-range toast.
                        int size = Integer.parseInt(sizeVal);
                        if (size > 2048 || size < 10) {
                            if (size > 2048) {
                                sizeEt.setError(getResources().getString(R.string.out_of_range));
                            } else {
                                sizeEt.setError(getResources().getString(R.string.small_value));
                            }
                        } else {
                            sizeEt.setError(null);
                            dialog.dismiss();
                            targetSize = size;
                            saveAsPng(currentText, false);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(PosterActivity.this, getResources().getString(R.string.out_of_range), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(PosterActivity.this, getResources().getString(R.string.out_of_range), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }


    private void openPdfActivity(Uri uri) {

        // The analytics event is skipped when no analytics instance exists. This route does not
        // call finish(), so this screen stays in the back stack.
        if(analytics!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("input_type", "posterScreen");
            analytics.logEvent("pdf_saving", bundle);
            analytics.setUserProperty("pdf_event_screen", "posterScreen");
        }


        Intent intent = new Intent(PosterActivity.this, AddWatermarkActivity.class);
        intent.setData(uri);
        intent.putExtra("templateId", selectedIndex2);
        intent.putExtra("fromPdf", true);
        startActivity(intent);
        overridePendingTransition(R.anim.modal_in, 0);
    }

    /**
     * The task receives the directory name with every ".png" removed, so "poster.png" becomes
     * "poster".
     */
    private void executeSaveTask(File saveDir, String currentFolderName, String isStorePermission, String currentFileName) {
        String[] myTaskParams;
        if (!aspectRatio.equals("")) {
            myTaskParams = new String[]{saveDir.getName().replace(".png", ""), currentFolderName,
                    isStorePermission, currentFileName};
            new BackgroundTask().execute(myTaskParams);
        } else {
            // With an empty aspect ratio the save dialog is shown at most once, because the flag
            // is cleared right after.
            if (backgroundVisible) {
                showSaveDialog("View", currentFolderName, isStorePermission, currentFileName);
                backgroundVisible = false;
            }
        }
    }
}
