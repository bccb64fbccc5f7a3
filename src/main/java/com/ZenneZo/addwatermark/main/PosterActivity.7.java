package com.ZenneZo.addwatermark.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import adapters.EditorPagerAdapter;
import adapters.FontAdapter;
import callbacks.CallbackManager;
import app.sticker.StringCallback;
import image.callbacks.ColorConstants;
import app.image.DeviceUtils;
import app.image.ImageUtils2;
import listeners.ClickListener;
import poster.PosterInfo;
import stickerview.StickerView;
import app.ui2.BorderedStickerView;
import app.ui2.TextStyle2;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;

/**
 * Editor screen for the poster canvas. Results from the screens it launches come back through
 * onActivityResult and are told apart by request code. Back presses close one open panel at a
 * time.
 */
public class PosterActivity extends AppCompatActivity  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {
    SeekBar opacitySeekBar;
    Button applyButton;
    ImageView previewImage;
    FrameLayout previewFrame;
    RelativeLayout textPanel;
    GuidelineImageView guidelineView;
    private ColorConstants adCallbackOne;
    RelativeLayout backgroundPanel;
    FontAdapter fontAdapter;
    private ColorConstants adCallbackTwo;
    RelativeLayout layoutActions;
    View selectedView;
    LinearLayout editorPanel;
    GradientDrawable.Orientation gradientOrientation;
    EditorPagerAdapter pagerAdapter;
    public CallbackManager callbackManager;
    RelativeLayout canvasLayout;
    ImageButton undoButton;
    ImageButton alignCenterButton;
    LinearLayout layoutOptions;
    LinearLayout bottomToolbar;
    ImageButton alignRightButton;
    private Animation fadeAnimation;
    private Animation fadeOutAnimation;
    SeekBar alphaSeekBar2;
    SeekBar radiusSeekBar;
    private ViewPager stickerPager;
    SeekBar dashSeekBar;
    private Typeface regularTypeface;
    RelativeLayout canvasContainer;
    SeekBar alphaSeekBar3;
    private Typeface boldTypeface;
    RelativeLayout canvasPanel;
    SeekBar curveSeekBar;
    float posterWidth;
    RelativeLayout texturePanel;
    RelativeLayout layoutTextPanel;
    RelativeLayout colorPanel2;
    LinearLayout toolsLayout;
    RelativeLayout backgroundPanel2;
    boolean firstShapeInit = true;
    SeekBar activeSeekBar = null;
    String aspectRatio = "1:1";
    String fillType = "no";
    String hexColor = "";
    int[] gradientColors = null;
    String gradientType = "";
    int gradientRadius = 0;
    boolean isNewSticker = false;
    boolean isTexture = false;
    String backgroundPath = "";
    String imagePath = "";
    int currentPosition = 0;
    int textColor = Color.parseColor("#ffffff");
    String fontName = "default";
    String backgroundDrawable = "0";
    String gravity = "C";
    int fillColor = Color.parseColor("#000000");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0;
    int textAlpha = 100;
    int backgroundAlpha = 0;
    int bgColor = 0;
    float lastHeight = -1.0f;
    SaveImageTask saveImageTask = null;
    int maxSize = 640;
    PosterInfo posterInfo = null;
    private Uri imageUri = null;
    /**
     * When true, the next 908 result updates the last child of canvasLayout instead of adding a
     * new sticker. It is cleared after that update, and also when 908 is cancelled.
     */
    private boolean isDirty = false;
    private AddWatermarkApplication app = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are passed on for every request code and result, before any
        // of the code checks below.
        ImageUtils2.processCameraResult(this, requestCode, resultCode, adCallbackOne, new ErrorLogger());
        ImageUtils2.processGalleryResult(this, requestCode, resultCode, data, adCallbackTwo, new ErrorLogger());
        Log.i("Activity_lifecycle", "onActivityResult");

        // 1018 goes to the fragment on the current sticker page. The child-count and null checks
        // cover a pager with no pages yet.
        if (requestCode == 1018) {
            ViewPager viewPager = this.stickerPager;
            if (viewPager != null && viewPager.getChildCount() != 0 && this.pagerAdapter.getFragment(this.stickerPager.getCurrentItem()) != null) {
                this.pagerAdapter.getFragment(this.stickerPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
            }
        }

        // -1 is Activity.RESULT_OK. Cancelled results go to the else branch at the end.
        if (resultCode == -1) {
            // A missing Intent is only allowed for 906, 908 and 1017. A null 1018 ends quietly
            // because the fragment has already had the result. Any other code with a null Intent
            // gets the error dialog.
            if (data == null && requestCode != 906 && requestCode != 908 && requestCode != 1017) {
                if (requestCode == 1018) {
                    return;
                }
                final Dialog dialog = new Dialog(this, R.style.DialogCustomTheme);
                // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView.
                dialog.requestWindowFeature(1);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custompop_up_screen);
                dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

                ((TextView) dialog.findViewById(R.id.title)).setTypeface(this.boldTypeface);
                ((TextView) dialog.findViewById(R.id.text)).setText(getResources().getString(R.string.some_thing_is_wrong));

                Button button = dialog.findViewById(R.id.dialogButtonOK);
                button.setTypeface(this.regularTypeface);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                if (dialog.getWindow() != null) {
                    // A transparent window background lets the layout's own shape show, so the
                    // dialog has no default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }

                dialog.show();
            } else {
                String stringExtra;
                // 908 returns the text sticker settings. Every key has a fallback, so a partial
                // bundle still builds a style.
                if (requestCode == 908) {
                    Bundle extras = data.getExtras();
                    TextStyle2 textStyle2 = new TextStyle2();
                    textStyle2.setXPos(extras.getFloat("X", 0.0f));
                    textStyle2.setYPos(extras.getFloat("Y", 0.0f));
                    textStyle2.setWidth(extras.getInt("wi", DeviceUtils.dpToPx(this, 200.0f)));
                    textStyle2.setHeight(extras.getInt("he", DeviceUtils.dpToPx(this, 200.0f)));
                    textStyle2.setText(extras.getString("text", ""));
                    textStyle2.setFontName(extras.getString("fontName", ""));
                    textStyle2.setTextColor(extras.getInt("tColor", Color.parseColor("#000000")));
                    textStyle2.setTextAlpha(extras.getInt("tAlpha", 100));
                    textStyle2.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#000000")));
                    textStyle2.setShadowProg(extras.getInt("shadowProg", 5));
                    textStyle2.setBgColor(extras.getInt("bgColor", 0));
                    textStyle2.setBgDrawable(extras.getString("bgDrawable", "0"));
                    textStyle2.setBgAlpha(extras.getInt("bgAlpha", 255));
                    textStyle2.setRotation(extras.getFloat("rotation", 0.0f));
                    textStyle2.setGravity(extras.getString("gravity", ""));
                    textStyle2.setFieldOne(extras.getInt("fieldOne"));

                    // These fields keep the last text settings. Some fallbacks differ from those
                    // used for textStyle2, for example shadowProg 0 here against 5 above.
                    this.fontName = extras.getString("fontName", "");
                    this.fillColor = extras.getInt("tColor", Color.parseColor("#000000"));
                    this.shadowColor = extras.getInt("shadowColor", Color.parseColor("#000000"));
                    this.shadowProgress = extras.getInt("shadowProg", 0);
                    this.textAlpha = extras.getInt("tAlpha", 100);
                    this.backgroundDrawable = extras.getString("bgDrawable", "0");
                    this.backgroundAlpha = extras.getInt("bgAlpha", 255);
                    this.bgColor = extras.getInt("bgColor", Color.parseColor("#000000"));
                    this.gravity = extras.getString("gravity", "");
                    // Edit path. It assumes the sticker being edited is the last child of
                    // canvasLayout and is a BorderedStickerView. The child count is read again
                    // before each access.
                    if (this.isDirty) {
                        this.isNewSticker = false;
                        int itemCount = this.canvasLayout.getChildCount();
                        textStyle2.setXRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount - 1)).getXRotateProg());
                        int itemCount2 = this.canvasLayout.getChildCount();
                        textStyle2.setYRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount2 - 1)).getYRotateProg());
                        int itemCount3 = this.canvasLayout.getChildCount();
                        textStyle2.setZRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount3 - 1)).getZRotateProg());
                        int itemCount4 = this.canvasLayout.getChildCount();
                        textStyle2.setCurveRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount4 - 1)).getCurveRotateProg());
                        int itemCount5 = this.canvasLayout.getChildCount();
                        this.radiusSeekBar.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount5 - 1)).getXRotateProg());
                        int itemCount6 = this.canvasLayout.getChildCount();
                        this.dashSeekBar.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount6 - 1)).getYRotateProg());
                        int itemCount7 = this.canvasLayout.getChildCount();
                        this.alphaSeekBar3.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount7 - 1)).getZRotateProg());

                        // The curve bar is the inverse of the sticker's curve value, except at
                        // 250, which maps to itself. For example, curve 100 sets the bar to 150,
                        // and curve 0 sets it to 250.
                        try {
                            View view3 = this.selectedView;
                            if (view3 != null && (view3 instanceof BorderedStickerView)) {
                                if (((BorderedStickerView) view3).getCurveRotateProg() == 250) {
                                    this.curveSeekBar.setProgress(250);
                                } else {
                                    this.curveSeekBar.setProgress(250 - ((BorderedStickerView) this.selectedView).getCurveRotateProg());
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            ErrorLogger.logException(e2, "Exception");
                        }

                        int itemCount8 = this.canvasLayout.getChildCount();
                        ((BorderedStickerView) this.canvasLayout.getChildAt(itemCount8 - 1)).setText(extras.getString("text", ""));

                        int childCount8 = this.canvasLayout.getChildCount();
                        if (childCount8 != 0) {
                            // The border is turned off first, so the check below always turns it
                            // back on. The last child ends with its border shown.
                            View childAt = this.canvasLayout.getChildAt(childCount8 - 1);
                            if (childAt instanceof BorderedStickerView) {
                                BorderedStickerView view4 = (BorderedStickerView) childAt;
                                view4.setBorderVisibility(false);
                                if (!view4.getBorderVisibility()) {
                                    view4.setBorderVisibility(true);
                                }
                            }
                        }
                        this.isDirty = false;
                    } else {
                        // New sticker defaults: rotations 45/45/180 and curve 0. A curve of 0
                        // matches a curve bar of 250 under the inverse mapping above.
                        this.isNewSticker = true;
                        textStyle2.setXRotateProg(45);
                        textStyle2.setYRotateProg(45);
                        textStyle2.setZRotateProg(180);
                        textStyle2.setCurveRotateProg(0);

                        this.radiusSeekBar.setProgress(45);
                        this.dashSeekBar.setProgress(45);
                        this.alphaSeekBar3.setProgress(180);
                        this.curveSeekBar.setProgress(250);

                        BorderedStickerView sticker = new BorderedStickerView(this);
                        sticker.setConfirmationbeforeDelete(true);
                        // The parent size is set before the sticker is attached. Adding the
                        // sticker before setTextInfo makes it the last child, which is the child a
                        // later edit result reads.
                        sticker.setParentSize(this.canvasContainer.getWidth(), this.canvasContainer.getHeight());
                        this.canvasLayout.addView(sticker);
                        sticker.setTextInfo(textStyle2, false);
                        sticker.setId(View.generateViewId());
                        sticker.setStickerListener(this);
                        sticker.setBorderVisibility(false);
                        int childCount2 = this.canvasLayout.getChildCount();
                        if (childCount2 != 0) {
                            View childAt2 = this.canvasLayout.getChildAt(childCount2 - 1);
                            if (childAt2 instanceof BorderedStickerView) {
                                BorderedStickerView view5 = (BorderedStickerView) childAt2;
                                if (!view5.getBorderVisibility()) {
                                    view5.setBorderVisibility(true);
                                }
                            }
                        }
                        this.bottomToolbar.setVisibility(View.GONE);
                    }

                    // Opens the text tools if they are hidden, and hides the toolbar and tools row
                    // so only one panel shows.
                    if (this.layoutTextPanel.getVisibility() == View.GONE) {
                        setActiveTool(R.id.tab_text);
                        this.bottomToolbar.setVisibility(View.GONE);
                        this.layoutTextPanel.setVisibility(View.VISIBLE);
                        this.layoutTextPanel.startAnimation(this.fadeAnimation);
                        if (this.toolsLayout.getVisibility() == View.VISIBLE) {
                            this.toolsLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // 4 returns the chosen background. "profile" gives the fill type.
                if (requestCode == 4) {
                    // The first background result raises alphaSeekBar2 to full (255). Later
                    // results leave it as the user set it.
                    if (this.firstShapeInit) {
                        this.alphaSeekBar2.setProgress(255);
                        this.firstShapeInit = false;
                    }

                    Bundle extras2 = data.getExtras();
                    stringExtra = extras2.getString("profile");
                    this.fillType = stringExtra;

                    // No profile, or "no", means the cropped image is the background. fillType
                    // becomes "Temp_Path" and the aspect ratio is cleared.
                    if (stringExtra == null || stringExtra.equals("no")) {
                        this.isTexture = false;
                        RelativeLayout relativeLayout = this.texturePanel;
                        relativeLayout.setVisibility(View.GONE);
                        this.fillType = "Temp_Path";
                        this.aspectRatio = "";

                        try {
                            if (CropActivityTwo.croppedImage != null) {
                                float f = this.posterWidth;
                                // The crop is scaled to a square of posterWidth on both sides.
                                setPosterBitmap(ImageUtils.resizeBitmap(this, CropActivityTwo.croppedImage, (int) f, (int) f), "nonCreated");
                            }
                        } catch (OutOfMemoryError | NullPointerException e3) {
                            e3.printStackTrace();
                            ErrorLogger.logException(e3, "Exception");
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_thing_is_wrong), Toast.LENGTH_LONG).show();

                            finish();
                            overridePendingTransition(0, R.anim.slide_down_out);
                        }
                    } else {
                        // A fully opaque overlay (255) is lowered to half (127). The preview alpha
                        // is set to match the bar.
                        if (this.opacitySeekBar.getProgress() == 255) {
                            this.opacitySeekBar.setProgress(127);
                            this.previewImage.setImageAlpha(127);
                        }
                        // The texture controls show only for the "Texture" fill.
                        if (this.fillType.equals("Texture")) {
                            this.isTexture = true;
                            this.texturePanel.setVisibility(View.VISIBLE);
                        } else {
                            this.isTexture = false;
                            this.texturePanel.setVisibility(View.GONE);
                        }

                        String string = extras2.getString("ratio");
                        String string2 = extras2.getString("backgroundName");
                        // Colour extras are read only for "Color", and gradient extras only for
                        // "Gradient". Fields for other fill types keep their earlier values.
                        if (this.fillType.equals("Color")) {
                            this.hexColor = extras2.getString("color");
                        }
                        if (this.fillType.equals("Gradient")) {
                            this.gradientColors = extras2.getIntArray("colorArr");
                            this.gradientType = extras2.getString("typeGradient");
                            // "orintation" is the key the extra is stored under. It must match the
                            // sender exactly.
                            this.gradientOrientation = (GradientDrawable.Orientation) extras2.get("orintation");
                            this.gradientRadius = extras2.getInt("prog_radious");
                        }
                        // updateSticker rebuilds the sticker pager's adapter so its pages are
                        // recreated.
                        if (extras2.getBoolean("updateSticker") && this.stickerPager != null) {
                            this.pagerAdapter = new EditorPagerAdapter(this, getSupportFragmentManager());
                            this.stickerPager.setAdapter(this.pagerAdapter);
                        }

                        try {
                            applyBackground(string, string2, this.fillType, "nonCreated");
                        } catch (OutOfMemoryError | NullPointerException e4) {
                            e4.printStackTrace();
                            ErrorLogger.logException(e4, "Exception");
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_thing_is_wrong), Toast.LENGTH_LONG).show();

                            finish();
                            overridePendingTransition(0, R.anim.slide_down_out);
                        }
                    }
                }

                if (requestCode == 1017) {
                    AddWatermarkApplication addWatermarkApplication = this.app;
                    // Saving continues only if premium is available once the result comes back.
                    if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
                        saveOrSkipPoster();
                    }
                }
            }

            if (requestCode == 919) {
                // 919 returns a picked colour, with "way" and "visiPosition" passed straight to
                // applyColor.
                applyColor(data.getIntExtra("color", 0), data.getStringExtra("way"), data.getIntExtra("visiPosition", 0));
            }
            // 102: a PDF picked by the user
            if (requestCode == 102 && data != null) {
                Uri data2 = data.getData();
                if (data2 != null) {
                    Log.i("URI Data", data2 + "");
                    try {
                        this.getApplicationContext().grantUriPermission("com.ZenneZo.addwatermark", data2, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(data2, "r");
                        if (parcelFileDescriptor != null) {
                            // The renderer is opened only to check that the file can be read as a
                            // PDF. It is closed again, and the PDF screen gets the Uri, not the
                            // renderer.
                            PdfRenderer pdfRenderer = this.openPdfRenderer(parcelFileDescriptor);
                            if (pdfRenderer != null) {
                                this.openPdfActivity(data2);
                                // The renderer is closed before its file descriptor.
                                pdfRenderer.close();
                            }
                            parcelFileDescriptor.close();
                        }
                    } catch (Exception e) {
                        Log.i("PDF", "pdfRenderer is Null: ");
                        this.showErrorDialog();
                    }
                } else {
                    Toast.makeText(this.app, "PDF not Picked Successfully", Toast.LENGTH_SHORT).show();
                    this.showErrorDialog();
                }
            }

        } else {
            // A cancelled text edit drops the edit flag and hides the guideline, so the next 908
            // result adds a new sticker.
            if (requestCode == 908) {
                this.isDirty = false;
                this.hideGuideline();
            }
            // A cancelled colour pick clears the current selection.
            if (requestCode == 919) {
                this.clearSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // 8 is View.GONE and 0 is View.VISIBLE. The tools row is always shown again before the
        // panel checks.
        if (this.toolsLayout.getVisibility() == 8) {
            this.toolsLayout.setVisibility(0);
        }
        // Only the first open panel in this order is closed per press. When none is open, the
        // press ends in resetState.
        if (this.layoutTextPanel.getVisibility() == 0) {
            // Closing the text panel while its editing controls are open also clears the
            // selection. Without those controls, the whole editor state is reset.
            if (this.textPanel.getVisibility() == 0) {
                hideEditControls();
                clearSelection();

                this.layoutTextPanel.startAnimation(this.fadeOutAnimation);
                this.layoutTextPanel.setVisibility(8);
            } else {
                resetState();
            }
        } else if (this.colorPanel2.getVisibility() == View.VISIBLE) {
            // The colour panel follows the same rule as the text panel, keyed on editorPanel.
            if (this.editorPanel.getVisibility() == 0) {
                hideEditControls();
                clearSelection();

                this.colorPanel2.startAnimation(this.fadeOutAnimation);
                this.colorPanel2.setVisibility(8);
            } else {
                resetState();
            }
        } else if (this.layoutOptions.getVisibility() == 0) {
            this.layoutOptions.startAnimation(this.fadeOutAnimation);
            this.layoutOptions.setVisibility(8);
            // Closing the options panel brings back the apply button and action row and clears the
            // active tool.
            this.applyButton.setVisibility(0);
            this.layoutActions.setVisibility(0);

            setActiveTool(0);

        } else if (this.canvasPanel.getVisibility() == View.VISIBLE) {
            this.canvasPanel.startAnimation(this.fadeOutAnimation);
            this.canvasPanel.setVisibility(View.GONE);
        } else if (this.bottomToolbar.getVisibility() == 0) {
            this.bottomToolbar.startAnimation(this.fadeOutAnimation);
            this.bottomToolbar.setVisibility(8);
        } else if (this.backgroundPanel.getVisibility() == 0) {
            this.backgroundPanel.startAnimation(this.fadeOutAnimation);
            this.backgroundPanel.setVisibility(8);
        } else if (this.previewFrame == null) {
            resetState();
        } else if (this.previewFrame.getVisibility() == 0) {
            // The preview slides left by its right edge, which is enough to move it fully off
            // screen. It is hidden after the same 200 ms as the animation, and the apply button
            // then comes back.
            this.previewFrame.animate().translationX((float) (-this.previewFrame.getRight())).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    PosterActivity.this.previewFrame.setVisibility(8);
                    PosterActivity.this.applyButton.setVisibility(0);
                }
            }, 200);
        } else {
            resetState();
        }
    }

    @Override
    public void onCenterX(View view) {
        // The first setHighlight flag follows the X centre and the second the Y centre. onCenterXY
        // sets both.
        this.guidelineView.setHighlight(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        this.guidelineView.setHighlight(true, true);
    }

    @Override
    public void onCenterY(View view) {
        this.guidelineView.setHighlight(false, true);
    }
}
