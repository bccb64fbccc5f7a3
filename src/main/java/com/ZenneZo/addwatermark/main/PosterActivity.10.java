package com.ZenneZo.addwatermark.main;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import adapters.RecyclerItemClickListener;
import adapters.ResourceAdapter;
import click.ClickListener;
import app.image.DeviceUtils;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import stickerview.StickerView;
import app.ui2.BorderedStickerView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;

import uz.shift.colorpicker.LineColorPicker;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {

    public ColorListener controller;

    private LineColorPicker colorPicker;
    private long lastClickTime = 0L;

    int fillColor = Color.parseColor("#000000");

    int shadowColor = Color.parseColor("#000000");

    int shadowProgress = 0;

    int textAlpha = 100;

    int backgroundAlpha = 0;

    int bgColor = 0;

    private int currentTabIndex;

    private int jpegQuality = 90;

    int currentPosition;

    boolean firstShapeInit = true;

    RelativeLayout canvasPanelR;

    ResourceAdapter shapeAdapter;

    int backgroundAlpha2 = 80;

    ResourceAdapter maskSetter;

    String pickerType = "";

    MaskableFrameLayout leftFrameLayout;
    MaskableFrameLayout maskFrameFour;

    SeekBar activeSeekBar = null;

    RecyclerView shapeRecycler;
    RecyclerView colorRecycler;
    SeekBar opacitySeekBar;

    RelativeLayout editorPanelF;
    ImageView previewImage;
    ScrollView scrollView;

    String backgroundPath = "";
    String backgroundId = "";

    private Animation fadeAnimation;

    int currentTab;
    int previewWidthOffset;

    String currentShapeKey = "";

    float scaleFactor;
    float canvasScale;

    ImageButton undoButton;

    RelativeLayout textPanel;
    RelativeLayout backgroundPanel;
    RelativeLayout backgroundPanel2;
    LinearLayout editorPanelS;

    RelativeLayout canvasLayout;
    ImageView backgroundImage;
    ImageView emptyStateImage;
    LinearLayout toolsLayout;
    RelativeLayout bottomLayer;
    String shapeName = "shape_0";

    private TextView labelTextView;
    private TextView captionTextView;

    ProgressDialog progressDialog;

    SeekBar alphaSeekBar2;
    SeekBar alphaSeekBar3;
    SeekBar curveSeekBar;
    SeekBar blurSeekBar;
    SeekBar blurSeekBar2;

    SeekBar heightSeekBar;
    SeekBar radiusSeekBar;
    SeekBar dashSeekBar;

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Log.i("Activity_lifecycle", "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.i("Activity_lifecycle", "onSaveInstanceState");
    }

    @Override
    public void onRotateDown(View view) {
        showItemSettings(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onRotateUp(View view) {
        // After a rotate or scale, only text views reopen their panel. A touch up reopens it for
        // any view.
        if (view instanceof BorderedStickerView) {
            showPanelForView(view);
        }
    }

    @Override
    public void onScaleDown(View view) {
        showItemSettings(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onScaleUp(View view) {
        if (view instanceof BorderedStickerView) {
            showPanelForView(view);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // The picker drops its selection as soon as this bar is touched, before any progress
        // arrives.
        if (seekBar.getId() == 2131362478) {
            colorPicker.setColorSelected(false);
        }

    }

    void initStickerLists() {

        shapeAdapter = new ResourceAdapter(this, ScreenUtils.maskShapes, true);

        shapeRecycler = (RecyclerView) findViewById(2131363002);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(PosterActivity.this, RecyclerView.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(horizontalLayoutManager);
        shapeRecycler.setHasFixedSize(true);

        shapeRecycler.setAdapter(shapeAdapter);
        shapeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(PosterActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the first shape pick forces alphaSeekBar2 to 255. Later picks keep whatever
                // opacity the user set.
                if (firstShapeInit) {
                    alphaSeekBar2.setProgress(255);
                    firstShapeInit = false;
                }
                emptyStateImage.setVisibility(View.GONE);
                shapeName = ScreenUtils.maskShapes[position];
                // Choosing a shape clears backgroundPath.
                backgroundPath = "";
                // getIdentifier returns 0 when no drawable has this name, so every entry in
                // maskShapes must be a drawable resource name. The same id goes to both frames so
                // they show the same mask.
                int id = getResources().getIdentifier(shapeName, "drawable", getPackageName());
                leftFrameLayout.setMask(id);
                maskFrameFour.setMask(id);
                shapeAdapter.setSelected(position);
            }
        }));

        maskSetter = new ResourceAdapter(this, ScreenUtils.backgroundShapes, false);
        colorRecycler = (RecyclerView) findViewById(2131363001);
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(PosterActivity.this, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(horizontalLayoutManager1);
        colorRecycler.setHasFixedSize(true);

        colorRecycler.setAdapter(maskSetter);
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(PosterActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click listener can report -1 when no item is under the touch. Indexing the
                // array with it would throw.
                if (position == -1 || ScreenUtils.backgroundShapes.length == 0) {
                    return;
                }
                currentShapeKey = ScreenUtils.backgroundShapes[position];
                opacitySeekBar.setVisibility(View.VISIBLE);
                // Entries in backgroundShapes must also be drawable names, or the id passed on is
                // 0.
                int id = getResources().getIdentifier(currentShapeKey, "drawable", getPackageName());
                setBackgroundImage(id);
                maskSetter.setSelected(position);
            }
        }));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTouchDown(View view) {
        // A touch down passes "hideboder", while rotate and scale downs pass "viewboder".
        showItemSettings(view, "hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onTouchUp(View view) {
        showPanelForView(view);
    }

    @Override
    public byte[] loadEncryptedResource(Context context, String str) {
        return JniUtils.decryptResourceJni(context, str);
    }

    // Values close to the neutral position snap to it.
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only children whose border is visible get the change, because the border marks the
        // current selection. The fromUser flag is ignored, so setProgress calls made in code,
        // including the snaps below, run through here again.
        switch (seekBar.getId()) {
            case 2131361800:
                // Progress 0 is ignored here and in the other rotation and curve cases, so the
                // last applied value stays.
                if (i != 0) {
                    int childCount = canvasLayout.getChildCount();
                    for (int i2 = 0; i2 < childCount; i2++) {
                        View childAt = canvasLayout.getChildAt(i2);
                        if (childAt instanceof BorderedStickerView) {
                            BorderedStickerView textSeekBar = (BorderedStickerView) childAt;
                            if (textSeekBar.getBorderVisibility()) {
                                // Progress 245 to 255 snaps to 250 and curve 0. Otherwise the
                                // curve is 250 - i, so 200 gives 50 and 300 gives -50. The snap
                                // calls back into this method once with 250, which takes this
                                // branch again.
                                if (i >= 245 && i <= 255) {
                                    curveSeekBar.setProgress(250);
                                    textSeekBar.setTextCurveRotateProg(0);
                                } else {
                                    textSeekBar.setTextCurveRotateProg(250 - i);
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361828:
                if (i != 0) {
                    int childCount13 = canvasLayout.getChildCount();
                    for (int i15 = 0; i15 < childCount13; i15++) {
                        View childAt13 = canvasLayout.getChildAt(i15);
                        if (childAt13 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt13;
                            if (stickerView.getBorderVisbilty()) {
                                stickerView.setScaleViewProg(i);
                            }
                        }
                    }
                }
                break;
            case 2131361921: {
                int childCount14 = canvasLayout.getChildCount();
                for (int i16 = 0; i16 < childCount14; i16++) {
                    View childAt14 = canvasLayout.getChildAt(i16);
                    if (childAt14 instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt14;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setAlphaProg(i);
                        }
                    }
                }
                break;
            }
            case 2131362478: {
                int childCount15 = canvasLayout.getChildCount();
                for (int i17 = 0; i17 < childCount15; i17++) {
                    View childAt15 = canvasLayout.getChildAt(i17);
                    if (childAt15 instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt15;
                        if (stickerView.getBorderVisbilty()) {
                            // Moving this bar clears any solid colour on the selected sticker and
                            // in the picker, so only the hue setting applies.
                            stickerView.setColorType("colored");
                            stickerView.setColor(0);
                            colorPicker.setSelectedColor(0);

                            stickerView.setHueProg(i);
                        }
                    }
                }
                break;
            }
            case 2131363084:
                // Progress runs 0 to 255 and setAlpha takes 0 to 1, so 255 gives 1.0 and 128 gives
                // about 0.5.
                backgroundImage.setAlpha(i / 255.0F);
                break;
            case 2131363086:
                // The quality is stored first, because applyTiledTexture runs straight after on
                // the current backgroundId.
                this.jpegQuality = i;
                applyTiledTexture(this.backgroundId);
                break;
            case 2131361832:
                if (i != 0) {
                    int childCount9 = canvasLayout.getChildCount();
                    for (int i11 = 0; i11 < childCount9; i11++) {
                        View childAt9 = canvasLayout.getChildAt(i11);
                        if (childAt9 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt9;
                            if (stickerView.getBorderVisbilty()) {
                                // Progress 42 to 48 snaps to 45, which gives angle 0. Otherwise
                                // the angle is 45 - i, so 30 gives 15. The other two axes are
                                // recomputed from their own seek bars, and the raw progress of all
                                // three is passed as well.
                                if (i >= 42 && i <= 48) {
                                    blurSeekBar.setProgress(45);
                                    // After the snap, blurSeekBar reads back 45, so the stored
                                    // progress matches the zero angle.
                                    stickerView.set3DRotation(0, 45 - blurSeekBar2.getProgress(), 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - i, 45 - blurSeekBar2.getProgress(), 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361833:
                if (i != 0) {
                    int childCount10 = canvasLayout.getChildCount();
                    for (int i12 = 0; i12 < childCount10; i12++) {
                        View childAt10 = canvasLayout.getChildAt(i12);
                        if (childAt10 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt10;
                            if (stickerView.getBorderVisibility()) {
                                // Same 42 to 48 snap as the sticker case. Bordered views also get
                                // 250 - curveSeekBar, so the curve is kept when the rotation
                                // changes.
                                if (i >= 42 && i <= 48) {
                                    radiusSeekBar.setProgress(45);
                                    stickerView.set3DRotation(0, 45 - dashSeekBar.getProgress(), 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - i, 45 - dashSeekBar.getProgress(), 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361834:
                if (i != 0) {
                    int childCount8 = canvasLayout.getChildCount();
                    for (int i10 = 0; i10 < childCount8; i10++) {
                        View childAt8 = canvasLayout.getChildAt(i10);
                        if (childAt8 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt8;
                            if (stickerView.getBorderVisbilty()) {
                                if (i >= 42 && i <= 48) {
                                    blurSeekBar2.setProgress(45);
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 0, 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - i, 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361835:
                if (i != 0) {
                    int childCount11 = canvasLayout.getChildCount();
                    for (int i13 = 0; i13 < childCount11; i13++) {
                        View childAt11 = canvasLayout.getChildAt(i13);
                        if (childAt11 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt11;
                            if (stickerView.getBorderVisibility()) {
                                if (i >= 42 && i <= 48) {
                                    dashSeekBar.setProgress(45);
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 0, 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - i, 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361836:
                if (i != 0) {
                    int childCount7 = canvasLayout.getChildCount();
                    for (int i9 = 0; i9 < childCount7; i9++) {
                        View childAt7 = canvasLayout.getChildAt(i9);
                        if (childAt7 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt7;
                            if (stickerView.getBorderVisbilty()) {
                                // The third axis centres on 180 instead of 45. Progress 175 to 185
                                // snaps to 180 and angle 0, and otherwise the angle is 180 - i, so
                                // 90 gives 90.
                                if (i >= 175 && i <= 185) {
                                    heightSeekBar.setProgress(180);
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - blurSeekBar2.getProgress(), 0, blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - blurSeekBar2.getProgress(), 180 - i, blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131361837:
                if (i != 0) {
                    int childCount6 = canvasLayout.getChildCount();
                    for (int i8 = 0; i8 < childCount6; i8++) {
                        View childAt6 = canvasLayout.getChildAt(i8);
                        if (childAt6 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt6;
                            if (stickerView.getBorderVisibility()) {
                                // Same 175 to 185 snap as the sticker case, and the curve from
                                // curveSeekBar is passed along unchanged.
                                if (i >= 175 && i <= 185) {
                                    alphaSeekBar3.setProgress(180);
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - dashSeekBar.getProgress(), 0, radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - dashSeekBar.getProgress(), 180 - i, radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case 2131363079:
                backgroundAlpha2 = i;
                // setImageAlpha takes the 0 to 255 progress as it is, with no scaling.
                previewImage.setImageAlpha(i);
                break;
            case 2131363080: {
                // currentTabIndex takes the text alpha progress, not a tab index.
                currentTabIndex = i;
                int childCount2 = canvasLayout.getChildCount();
                for (int i4 = 0; i4 < childCount2; i4++) {
                    View childAt2 = canvasLayout.getChildAt(i4);
                    if (childAt2 instanceof BorderedStickerView) {
                        BorderedStickerView textSeekBar = (BorderedStickerView) childAt2;
                        if (textSeekBar.getBorderVisibility()) {
                            textSeekBar.setTextAlpha(i);
                        }
                    }
                }
                break;
            }
            case 2131363081: {
                int childCount4 = canvasLayout.getChildCount();
                for (int i6 = 0; i6 < childCount4; i6++) {
                    View childAt4 = canvasLayout.getChildAt(i6);
                    if (childAt4 instanceof BorderedStickerView) {
                        BorderedStickerView stickerView = (BorderedStickerView) childAt4;
                        if (stickerView.getBorderVisibility()) {
                            // Without a background yet, start from black so the alpha is visible.
                            if (stickerView.getBgColor() == 0 && stickerView.getBgDrawable().equals("0")) {
                                stickerView.setBgColor(Color.parseColor("#000000"));
                                stickerView.getTextInfo().setBgColor(Color.parseColor("#000000"));
                                bgColor = Color.parseColor("#000000");
                            }
                            stickerView.setBgAlpha(i);
                            // backgroundAlpha only changes when a bordered view is selected. With
                            // nothing selected it keeps its old value.
                            backgroundAlpha = i;
                        }
                    }
                }
                break;
            }
            case 2131363082: {
                int childCount3 = canvasLayout.getChildCount();
                for (int i5 = 0; i5 < childCount3; i5++) {
                    View childAt3 = canvasLayout.getChildAt(i5);
                    if (childAt3 instanceof BorderedStickerView) {
                        BorderedStickerView textSeekBar = (BorderedStickerView) childAt3;
                        if (textSeekBar.getBorderVisibility()) {
                            textSeekBar.setTextShadowProg(i);

                            // shadowProgress is only updated when a text view is selected.
                            shadowProgress = i;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    // Returns the index of the selected child in the canvas.
    public int currentPanelId() {

        int currentResId = 0;
        int childCount = canvasLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof BorderedStickerView && ((BorderedStickerView) childAt).getBorderVisibility()) {
                currentResId = i;
            }
            if (childAt instanceof StickerView && ((StickerView) childAt).getBorderVisbilty()) {
                currentResId = i;
            }
        }
        return currentResId;

    }

    // Moves or shrinks the scroll view so that the selected view stays above its editing panel.
    public void stickerScrollView(View view) {

        if (view != null) {
            view.getLocationOnScreen(new int[2]);
            float width = (float) view.getWidth();
            float height = (float) view.getHeight();
            boolean isSticker = view instanceof StickerView;
            // Any view that is not a StickerView must be a BorderedStickerView, or this cast
            // throws.
            float angle = isSticker ? ((StickerView) view).getRotation() : ((BorderedStickerView) view).getRotation();

            int[] scrollViewlocation = new int[2];
            scrollView.getLocationOnScreen(scrollViewlocation);
            // scaleFactor holds the scroll view's top edge on screen, and scrollTop is the same
            // value.
            scaleFactor = (float) scrollViewlocation[1];

            float centerX = view.getX();
            float viewY = view.getY();
            float scrollTop = scaleFactor;
            // The view's Y inside the scroll view is moved into screen coordinates by adding the
            // scroll view's top.
            float centerY = viewY + scrollTop;

            // canvasScale is how far the scroll view can move up while keeping 50dp from the
            // screen top. A top at 400px with 50dp equal to 150px gives 250.
            canvasScale = scrollTop - DeviceUtils.dpToPx(PosterActivity.this, 50.0F);

            Matrix matrix = new Matrix();
            RectF rectF = new RectF(centerX, centerY, centerX + width, centerY + height);
            // Rotating about the centre and mapping the rect gives the bounding box of the rotated
            // view. A 100x40 view turned 90 degrees becomes a 40x100 box on the same centre.
            matrix.postRotate(angle, centerX + (width / 2.0f), centerY + (height / 2.0f));
            matrix.mapRect(rectF);
            // mapRect leaves top less than or equal to bottom, so this is the lowest visible edge.
            float textTop = Math.max(rectF.top, rectF.bottom);

            float scrllNo = (float) scrollView.getScrollY();

            if (scrllNo > 0.0F) {
                // The content offset is only subtracted while the content is scrolled down.
                textTop = textTop - scrllNo;
            }

            int[] panelLocation = new int[2];

            if (isSticker) {
                // Stickers and text views have separate editing panels, and the selected view must
                // stay above its own panel.
                editorPanelS.getLocationOnScreen(panelLocation);
            } else {
                textPanel.getLocationOnScreen(panelLocation);
            }

            float panelTop = (float) panelLocation[1];
            // The edge is capped at the scroll view's bottom, so a view partly scrolled out does
            // not count below it.
            if ((scaleFactor + scrollView.getHeight()) < textTop) {
                textTop = scaleFactor + scrollView.getHeight();
            }

            if (textTop > panelTop) {
                // This is how far the edge sits below the panel top. For example, an edge at 1500
                // and a panel at 1200 give 300.
                int previewWidthOffset2 = (int) (textTop - panelTop);
                currentTab = previewWidthOffset2;
                previewWidthOffset = previewWidthOffset2;

                // If the overlap fits inside the headroom, the scroll view is shifted up by the
                // overlap and keeps its height.
                if (previewWidthOffset2 < canvasScale) {
                    float newTop = scaleFactor - DeviceUtils.dpToPx(PosterActivity.this, 50.0F);
                    scrollView.setY(newTop - currentTab);
                } else {

                    int scrollY = scrollView.getScrollY();
                    // Otherwise the layout params are replaced with match-parent width and
                    // wrap-content height. This drops any rules the earlier params held.
                    scrollView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));

                    scrollView.postInvalidate();
                    scrollView.requestLayout();

                    // The shift takes up the whole headroom, and the height shrinks by the rest.
                    // With an edge at 1500, a panel at 1200 and a headroom of 250, the height
                    // shrinks by 50.
                    int yOff1 = (int) (textTop - canvasScale - panelTop);

                    // getHeight still returns the old measured height here, because the layout
                    // request has not run yet.
                    int newHeight2 = scrollView.getHeight() - yOff1;

                    currentTab = scrollY + yOff1;
                    scrollView.getLayoutParams().height = newHeight2;

                    scrollView.postInvalidate();
                    scrollView.requestLayout();
                }

                // The click is posted so it runs after the queued layout passes.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        PosterActivity.this.undoButton.performClick();
                    }
                });
            }
        }
    }

}
