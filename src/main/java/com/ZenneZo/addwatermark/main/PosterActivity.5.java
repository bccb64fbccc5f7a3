package com.ZenneZo.addwatermark.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import adapters.FontAdapter;
import adapters.ResourceAdapter;
import app.sticker.StringCallback;
import app.image.ImageUtils2;
import listener.ClickListener;
import sticker.StickerView;
import app.ui2.BorderedStickerView;
import textsticker.TextInfo;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.msl.textmodule.TextActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import uz.shift.colorpicker.LineColorPicker;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {

    /**
     * Identifies the TextActivity result started in openTextEditor2.
     */
    public static final int EDITOR_REQUEST_CODE = 908;


    /**
     * Empty strings mean unset. These fields are compared with equals and passed to new File, so
     * they must never be null.
     */
    String fillType = "no", hexColor = "", gradientType = "", backgroundPath = "", backgroundId = "", currentShapeKey = "";
    String shapeName = "shape_0";
    String videoPath = "";
    int[] gradientColors = null;
    int gradientRadius = 0;
    boolean isTexture = false, backgroundVisible = true;
    private boolean isDirty = false;


    //Text Variables

    int textColor = Color.parseColor("#ffffff");
    int textColor2 = Color.parseColor("#ffffff");
    String fontName = "default";
    /**
     * "0" means the text has no background drawable; showItemSettings relies on this value.
     */
    String backgroundDrawable = "0";
    String gravity = "C";
    int fillColor = Color.parseColor("#000000");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0, textAlpha = 100, backgroundAlpha = 0, bgColor = 0;

    /**
     * Most background bitmaps are built square, posterWidth by posterWidth. posterHeight only
     * affects sample-size targets and loading from a file path.
     */
    float posterWidth, posterHeight, lastHeight = -1;

    int selectedIndex = -1;
    RelativeLayout canvasLayout, backgroundLayout;

    GradientDrawable.Orientation gradientOrientation;

    LinearLayout toolsLayout, layoutC0, bottomToolbar;

    RecyclerView shapeRecycler;

    RelativeLayout colorPanel2, layoutTextPanel, canvasPanelP, canvasPanelT, backgroundPanel;

    MaskableFrameLayout leftFrameLayout, maskFrameFour;

    private Animation fadeOutAnimation;

    parcel.UriListParcel cropOptions = null;


    private LineColorPicker textColorPicker, colorPicker, shadowColorPicker, backgroundColorPicker;

    private Typeface regularTypeface, boldTypeface;

    private View[] tabViews = new View[6];
    private TextView[] tabTexts = new TextView[6];


    SeekBar activeSeekBar = null, alphaSeekBar, curveSeekBar, dashSeekBar, radiusSeekBar, heightSeekBar, blurSeekBar, hueSeek, blurSeekBar2, spacingSeekBar, brightnessSeekBar, opacitySeekBar, alphaSeek, bgAlphaSeek, alphaSeekBar3;

    View selectedView;
    FontAdapter fontAdapter;
    ResourceAdapter shapeAdapter, bgPicker, maskSetter;

    GuidelineImageView guidelineView;
    ImageView emptyStateImage;

    LinearLayout editorPanelS;
    ImageButton alignRightButton;


    private void openTextEditor2() {
        hideBorders();
        isDirty = true;
        // The text sticker being edited is the last child of the canvas
        TextInfo textInfo = ((BorderedStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1)).getTextInfo();
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getXPos());
        bundle.putFloat("Y", textInfo.getYPos());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());
        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getTextColor());
        bundle.putInt("tAlpha", textInfo.getTextAlpha());
        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProg());
        bundle.putString("bgDrawable", textInfo.getBgDrawable());
        bundle.putInt("bgColor", textInfo.getBgColor());
        bundle.putInt("bgAlpha", textInfo.getBgAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        bundle.putString("gravity", textInfo.getTextGravity());
        bundle.putInt("fieldOne", textInfo.getFieldOne());
        // These bundle keys are the only link to TextActivity's extras, so a key renamed here must
        // be renamed there too.
        intent.putExtras(bundle);
        startActivityForResult(intent, EDITOR_REQUEST_CODE);
        overridePendingTransition(R.anim.anim_slide_in_left, 0);
    }

    /**
     * The child-count check keeps repeated calls from stacking survey views. The dismiss callback
     * removes the view, after which a later call can add it again.
     */
    private void addComposeItem(AppPreferencesStore appPreferencesStore) {
        final ViewGroup composeView = findViewById(R.id.compose_layout);

        if (composeView.getChildCount() == 0) {
            ComposeView fromMainActivity = new ComposeView(this);
            SurveyComposablesKt.setSurveyContent(fromMainActivity, appPreferencesStore, MainAction.CREATE, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    composeView.removeView(fromMainActivity);
                    return Unit.INSTANCE;
                }
            });
            composeView.addView(fromMainActivity);
        }

    }

    /**
     * type picks the bitmap source: "Background", "Texture", "Color", "Gradient" or "Temp_Path";
     * "no" rebuilds from the stored backgroundId. Any other value produces no bitmap, and the
     * poster keeps its current image. ratio is read only on the Temp_Path branch, and action is
     * passed on unchanged.
     */
    private void applyBackground(String ratio, String resId, String type, String action) {
        layoutC0.setVisibility(View.GONE);

        Bitmap bitmap = null;

        if (!type.equals("no")) {

            if (type.equals("Background")) {
                canvasPanelT.setVisibility(View.GONE);

                this.backgroundId = resId;
                this.backgroundPath = "";

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass only fills outWidth and outHeight without allocating pixels, so
                // a sample size can be chosen before the real decode.
                options.inJustDecodeBounds = true;
                byte[] decryptedBytes = JniUtils.decryptResourceJni(this, resId);
                BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, options);

                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                // targetSize is the shorter poster side, e.g. 1080 for a 1080x1350 poster. With
                // inSampleSize 2 the decoder returns a 2000x2000 source as 1000x1000.
                int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                options.inJustDecodeBounds = false;
                scaledOptions.inScaled = false;
                // The same byte array feeds both the bounds pass and this full decode.
                bitmap = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, scaledOptions);

            } else if (type.equals("Texture")) {
                this.backgroundId = resId;
                this.backgroundPath = "";
                this.isTexture = true;
                canvasPanelT.setVisibility(View.VISIBLE);
                // The tile target is square: posterWidth is passed for both width and height.
                bitmap = ImageUtils.getTiledBitmap(this, this.backgroundId, this.brightnessSeekBar, (int) this.posterWidth, (int) this.posterWidth);

            } else if (type.equals("Color")) {
                this.backgroundPath = "";
                canvasPanelT.setVisibility(View.GONE);
                bitmap = Bitmap.createBitmap((int) this.posterWidth, (int) this.posterWidth, Bitmap.Config.ARGB_8888);
                // hexColor must hold six or eight hex digits without the '#'. Otherwise
                // Color.parseColor throws IllegalArgumentException, and an empty hexColor throws
                // too.
                bitmap.eraseColor(Color.parseColor("#" + this.hexColor));

            } else if (type.equals("Gradient")) {
                this.backgroundPath = "";
                canvasPanelT.setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable(this.gradientOrientation, this.gradientColors);
                // mutate gives this drawable its own state, so setting the type and radius below
                // cannot leak into other drawables.
                gradientDrawable.mutate();

                if (this.gradientType.equals("LINEAR")) {
                    gradientDrawable.setGradientType(0);  // GradientDrawable.LINEAR_GRADIENT
                } else {
                    // The 300x300 bitmap is only resized to find which side is shorter. The radius
                    // is gradientRadius percent of that side, e.g. a shorter side of 1080 with
                    // gradientRadius 50 gives 540 px.
                    Bitmap tempBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    Bitmap resizedTempBitmap = ImageUtils.resizeBitmap(this, tempBitmap, (int) this.posterWidth, (int) this.posterWidth);
                    gradientDrawable.setGradientType(1);  // GradientDrawable.RADIAL_GRADIENT

                    if (resizedTempBitmap.getWidth() > resizedTempBitmap.getHeight()) {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getHeight() * this.gradientRadius) / 100.0f));
                    } else if (resizedTempBitmap.getWidth() < resizedTempBitmap.getHeight()) {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getWidth() * this.gradientRadius) / 100.0f));
                    } else {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getWidth() * this.gradientRadius) / 100.0f));
                    }
                }
                bitmap = ImageUtils2.drawableToBitmap2(gradientDrawable, (int) this.posterWidth, (int) this.posterWidth, new ErrorLogger());

            } else if (type.equals("Temp_Path")) {
                // This branch reads backgroundPath but never sets it, so the path must already be
                // stored before the call.
                this.fillType = "Temp_Path";

                // A non-empty ratio keeps resId as the background id; an empty ratio clears it.
                if (!ratio.equals("")) {
                    this.backgroundId = resId;
                } else {
                    this.backgroundId = "";
                }

                File fileCheck = new File(this.backgroundPath);
                if (fileCheck.exists() && fileCheck.canRead()) {
                    try {
                        Math.min(this.posterWidth, this.posterHeight);
                        prepareBitmap(ratio, type, ImageUtils2.getBitmapFromPath(this.backgroundPath, this.posterWidth, this.posterHeight, new ErrorLogger()), action);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                        executeSaveTask(fileCheck, ratio, type, action);
                    }
                } else {
                    executeSaveTask(fileCheck, ratio, type, action);
                }
            }

        } else {
            // Handle default background
            if (this.backgroundId.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options);

                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                options.inJustDecodeBounds = false;
                // inScaled false turns off density scaling, so the sampled size is the final
                // decoded size.
                scaledOptions.inScaled = false;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, scaledOptions);
            } else {
                this.backgroundId = resId;
                // resId must be non-empty here or charAt(0) throws. A leading 'b' means a drawable
                // looked up by name; anything else is treated as a texture id.
                if (String.valueOf(resId.charAt(0)).equals("b")) {
                    canvasPanelT.setVisibility(View.GONE);
                    int resourceId = getResources().getIdentifier(resId, "drawable", getPackageName());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), resourceId, options);

                    BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                    int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                    scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                    options.inJustDecodeBounds = false;
                    scaledOptions.inScaled = false;
                    bitmap = BitmapFactory.decodeResource(getResources(), resourceId, scaledOptions);
                } else {
                    this.isTexture = true;
                    canvasPanelT.setVisibility(View.VISIBLE);
                    bitmap = ImageUtils.getTiledBitmap(this, this.backgroundId, this.brightnessSeekBar, (int) this.posterWidth, (int) this.posterWidth);
                }
            }
            // Every "no" path ends with no file path stored.
            this.backgroundPath = "";
        }

        // Handle emptyStateImage
        int position = shapeAdapter.findAndSelect(shapeName);
        // findAndSelect returns -1 when shapeName is not in the adapter, and the empty-state image
        // is shown instead.
        if (position == -1) {
            emptyStateImage.setVisibility(View.VISIBLE);
        } else {
            emptyStateImage.setVisibility(View.GONE);
        }
        shapeRecycler.scrollToPosition(position);

        // Set frames
        int resourceId = getResources().getIdentifier(shapeName, "drawable", getPackageName());
        leftFrameLayout.setMask(resourceId);
        maskFrameFour.setMask(resourceId);

        if (bitmap != null) {
            // The source bitmap is recycled right after this, so it must not be touched again
            // below.
            setPosterBitmap(ImageUtils.resizeBitmap(this, bitmap, (int) this.posterWidth, (int) this.posterWidth), action);
            bitmap.recycle();
        }
    }

    // Helper to show fragment
    private void showFragment(Fragment fragment) {
        // replace removes whatever sits in fragmentContainer2. commit runs later, not immediately,
        // and throws IllegalStateException once state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer2, fragment, "fragment")
                .commit();
    }

    /**
     * "Yes" closes the activity. "No" only dismisses the dialog, except when name is "View": then
     * a 1:1 poster is rebuilt from bg_xt, with text as the type and suffix as the action.
     */
    private void showSaveDialog(String name, String tab, String text, String suffix) {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView textView1 = dialog.findViewById(R.id.title);
        textView1.setTypeface(boldTypeface);

        TextView textView2 = dialog.findViewById(R.id.description);
        textView2.setTypeface(regularTypeface);

        Button button1 = dialog.findViewById(R.id.yesBtn);
        button1.setTypeface(regularTypeface);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();                            // zamyka aktualne Activity
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

        Button button2 = dialog.findViewById(R.id.noBtn);
        button2.setTypeface(regularTypeface);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (name.equals("View")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    int s = (int) Math.min(posterWidth, posterHeight);
                    options2.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, s);
                    options.inJustDecodeBounds = false;
                    options2.inScaled = false;
                    Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options2);
                    prepareBitmap("1:1", text, bitmap2, suffix);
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
     * Both choices call saveAsPng with true and differ only in the background name.
     */
    private void showBackgroundColorDialog() {
        final Dialog colorDialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setCancelable(true);
        colorDialog.setContentView(R.layout.color_picker_dialog);
        final Button transButton = colorDialog.findViewById(R.id.transBtn);
        transButton.setTypeface(regularTypeface);
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPng("transparent", true);
                colorDialog.dismiss();
            }
        });

        final Button whiteButton = colorDialog.findViewById(R.id.whiteBtn);
        whiteButton.setTypeface(regularTypeface);
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPng("white", true);
                colorDialog.dismiss();
            }
        });

        colorDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        if (colorDialog.getWindow() != null) {
            colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            colorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        colorDialog.show();
    }

    /**
     * This shares permission_dialog with showSecurityDialog but replaces the title with a generic
     * error string.
     */
    private void showErrorDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView textView1 = dialog.findViewById(R.id.permissionTitle);
        TextView textView2 = dialog.findViewById(R.id.enableBtn);
        textView1.setText(R.string.something_went_wrong);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The title text from permission_dialog is kept as it is.
     */
    private void showSecurityDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView enableButton = dialog.findViewById(R.id.enableBtn);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.setContentView(R.layout.exit_dialog_single);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        TextView textView = dialog.findViewById(R.id.title);
        textView.setText(getResources().getString(R.string.simply_remove_watermark));
        TextView textView2 = dialog.findViewById(R.id.description);
        textView2.setText(getResources().getString(R.string.simply_remove_desc));
        ((Button) dialog.findViewById(R.id.noBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();     // zamyka aktualne Activity
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Returns null after showing a dialog on any failure, so callers must check for null before
     * rendering pages.
     */
    private PdfRenderer openPdfRenderer(ParcelFileDescriptor fileDescriptor) {
        try {
            return new PdfRenderer(fileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showErrorDialog();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            showErrorDialog();
            return null;
        } catch (SecurityException e) {
            showSecurityDialog();
            return null;
        }
    }

    /**
     * Each panel fades out only if it is visible, so hidden panels are not animated. The tools bar
     * is restored before resetView runs.
     */
    private void hideGuideline() {
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(fadeOutAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
        if (canvasPanelP.getVisibility() == View.VISIBLE) {
            canvasPanelP.startAnimation(fadeOutAnimation);
            canvasPanelP.setVisibility(View.GONE);
        }
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.startAnimation(fadeOutAnimation);
            backgroundPanel.setVisibility(View.GONE);
        }
        if (layoutTextPanel.getVisibility() == View.VISIBLE) {
            layoutTextPanel.startAnimation(fadeOutAnimation);
            layoutTextPanel.setVisibility(View.GONE);
        }
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(fadeOutAnimation);
            colorPanel2.setVisibility(View.GONE);
        }
        if (toolsLayout.getVisibility() == View.GONE) {
            toolsLayout.setVisibility(View.VISIBLE);
        }
        resetView();
    }

    /**
     * str has to match "hideboder" exactly, spelling included, for borders to be hidden.
     */
    private void showItemSettings(View view, String str) {
        selectedView = view;
        if (str.equals("hideboder")) {
            hideBorders();
        }
        if (view instanceof StickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) view;
            textColor2 = stickerView.getColor();
            colorPicker.setSelectedColor(textColor2);
            alphaSeek.setProgress(stickerView.getAlphaProg());
            hueSeek.setProgress(stickerView.getHueProg());
            blurSeekBar.setProgress(stickerView.getXRotateProg());
            blurSeekBar2.setProgress(stickerView.getYRotateProg());
            heightSeekBar.setProgress(stickerView.getZRotateProg());
            spacingSeekBar.setProgress(stickerView.getSpacingProg());
        }
        if (view instanceof BorderedStickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            BorderedStickerView stickerView2 = (BorderedStickerView) view;
            textColor = stickerView2.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            fontName = stickerView2.getFontName();
            fillColor = stickerView2.getTextColor();
            shadowColor = stickerView2.getTextShadowColor();
            shadowProgress = stickerView2.getTextShadowProg();
            textAlpha = stickerView2.getTextAlpha();
            backgroundDrawable = stickerView2.getBgDrawable();
            backgroundAlpha = stickerView2.getBgAlpha();
            bgColor = stickerView2.getBgColor();
            gravity = stickerView2.getTextGravity();
            String[] fontNames = getResources().getStringArray(R.array.font_names);
            // Reset to -1 first so that no font stays highlighted when the name is not in the
            // list. The loop has no break, so with duplicate names the last match wins.
            fontAdapter.setSelectedPosition(-1);
            for (int i = 0; i < fontNames.length; i++) {
                if (fontNames[i].equals(fontName)) {
                    fontAdapter.setSelectedPosition(i);
                }
            }
            // "0" or a zero alpha counts as no background and selects entry 500. Any other value
            // must be "btxt" followed by digits, e.g. "btxt12" selects 12, or parseInt throws
            // NumberFormatException.
            if (backgroundDrawable.equals("0") || backgroundAlpha == 0) {
                bgPicker.setSelected(500);
            } else {
                bgPicker.setSelected(Integer.parseInt(backgroundDrawable.replace("btxt", "")));
            }
            activeSeekBar.setProgress(textAlpha);
            alphaSeekBar.setProgress(shadowProgress);
            bgAlphaSeek.setProgress(backgroundAlpha);
            radiusSeekBar.setProgress(stickerView2.getXRotateProg());
            dashSeekBar.setProgress(stickerView2.getYRotateProg());
            alphaSeekBar3.setProgress(stickerView2.getZRotateProg());
            // A stored 250 is shown as 250; any other value is mirrored, e.g. a stored 100 shows
            // as 150.
            if (stickerView2.getCurveRotateProg() == 250) {
                curveSeekBar.setProgress(250);
            } else {
                curveSeekBar.setProgress(250 - stickerView2.getCurveRotateProg());
            }
        }
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(fadeOutAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
    }


    private void refreshTextLayout() {
        colorPanel2.startAnimation(fadeOutAnimation);
        colorPanel2.setVisibility(View.GONE);
        editorPanelS.setVisibility(View.VISIBLE);
        colorPanel2.requestLayout();
        colorPanel2.postInvalidate();
        // Posted instead of called inline, so stickerScrollView runs in a later UI-thread message
        // after the visibility changes above.
        colorPanel2.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
        if (toolsLayout.getVisibility() == View.GONE) {
            toolsLayout.setVisibility(View.VISIBLE);
        }
    }
}
