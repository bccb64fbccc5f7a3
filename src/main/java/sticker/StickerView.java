/*
 * Lays out a border, the image and two 24 dp corner handles inside one RelativeLayout, then moves,
 * resizes and turns itself by setting its own position, layout size and rotation. Dragging the
 * body shifts it and, when a listener is set, checks it against the parent's centre; the
 * bottom-right handle scales and rotates it about its centre in one gesture. A ComponentInfo is
 * the single record of its state: setComponentInfo adopts the caller's object and applies it, the
 * look setters write into it as they change, and getComponentInfo writes the current geometry back
 * and returns that same object. applyLook turns colour type, colour, hue and opacity into the
 * image's alpha and colour filter.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import editor.ActivityListener;

/**
 * An image element of a poster or watermark: drag to move, the corner handle scales and rotates,
 * the cross deletes. Child 0 is the border, child 1 the image (DragPageAdapter previews it).
 * Its state reads and writes as a ComponentInfo in the canvas's pixels; the look setters keep
 * that record current.
 */
public class StickerView extends RelativeLayout {
    /**
     * The callbacks come in fixed groups. The cross calls confirmOnDelete when confirmation is on,
     * otherwise onDelete after removal. Body touches call the touch trio. The corner handle calls
     * the scale callback and then the rotate callback at each of down, move and up. Each body move
     * ends with exactly one of the four centre callbacks.
     */
    public interface StickerViewListener {
        void confirmOnDelete(View view);

        void onDelete();

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);

        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onCenterX(View view);

        void onCenterY(View view);

        void onCenterXY(View view);

        void onOtherXY(View view);
    }

    /**
     * Pixels of slack for centre snapping: a centre less than 8 px from the parent's centre counts
     * as aligned.
     */
    private static final int SNAP = 8;
    private final ImageView border;
    private final ImageView image;
    private final ImageView deleteButton;
    private final ImageView scaleButton;
    /**
     * May stay null; every call through it is guarded, and snap() is reached only under such a
     * guard.
     */
    private StickerViewListener listener;
    private boolean confirmDelete;
    private boolean drawWithPath;
    private boolean borderVisible = true;
    private boolean editable = true;
    private float parentWidth, parentHeight;
    private int layoutWidth, layoutHeight;
    /**
     * Not a copy: setComponentInfo stores the caller's object, so later setters and
     * getComponentInfo write straight into it.
     */
    private ComponentInfo info = new ComponentInfo();
    private String colorType = "colored";
    private int color = 0;
    /**
     * These start values apply no filter and full opacity. Hue 1 is filtered neither for a
     * sticker, which needs a value above 1, nor for a watermark, which leaves 1 to 5 unfiltered.
     * Alpha 100 is opaque and scale 10 is the element's own size.
     */
    private int hueProg = 1;
    private int alphaProg = 100;
    private int scaleViewProg = 10;
    private int xRotateProg = 45, yRotateProg = 45, zRotateProg = 180;
    public boolean checked = true;
    /**
     * Gesture state: the last raw screen point of a body drag, plus the size, finger distance,
     * finger angle and rotation captured on the handle's ACTION_DOWN.
     */
    private float lastX, lastY, startWidth, startHeight, startDistance, startAngle, startRotation;

    public StickerView(Context context) {
        super(context);
        border = new ImageView(context);
        border.setBackgroundResource(com.ZenneZo.addwatermark.R.drawable.sticker_border);
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image fills the element's box, as the saved picture draws it.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Delete sits top-left and scale bottom-right. Both are added after the image, so they
        // draw above it and receive touches before it.
        deleteButton = handle(android.R.drawable.ic_delete, ALIGN_PARENT_LEFT);
        scaleButton = handle(android.R.drawable.ic_menu_crop, ALIGN_PARENT_RIGHT);
        // With confirmation on but no listener, the cross deletes at once, just as when
        // confirmation is off.
        deleteButton.setOnClickListener(v -> {
            if (confirmDelete && listener != null) listener.confirmOnDelete(this);
            else deleteView();
        });
        scaleButton.setOnTouchListener(this::onHandleTouch);
        setOnTouchListener(this::onBodyTouch);
    }

    private ImageView handle(int icon, int side) {
        ImageView v = new ImageView(getContext());
        v.setImageResource(icon);
        LayoutParams lp = new LayoutParams(dp(24), dp(24));
        lp.addRule(side);
        // Pairs the horizontal rule with a vertical one: left goes to the top and right to the
        // bottom.
        lp.addRule(side == ALIGN_PARENT_LEFT ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        addView(v, lp);
        return v;
    }

    private int dp(int v) {
        // Rounds to whole pixels; at density 2.75, 24 dp gives 66 px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setStickerViewListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public void setConfirmationbeforeDelete(boolean confirm) {
        this.confirmDelete = confirm;
    }

    /** The poster's size in its own units. */
    public void setParentSize(float width, float height) {
        this.parentWidth = width;
        this.parentHeight = height;
    }

    /** The pixel size of the canvas this view lies on. */
    public void setLayoutSize(int width, int height) {
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    /**
     * The host's scale limits (1 and 1 for a reopened design); the size bar and the handle size
     * the element freely.
     */
    public void setScale(float minScale, float maxScale) {
    }

    /** With a path the image is read from the file in STKR_PATH, else from the resource RES_ID. */
    public void setDrawWithPath(boolean drawWithPath) {
        this.drawWithPath = drawWithPath;
    }

    /**
     * Places the element as info says. imageChanged: info names another image, so it is read
     * again; sameImage: the image shown stays. A view showing no image yet reads it either way.
     */
    public void setComponentInfo(ComponentInfo info, boolean imageChanged, boolean sameImage) {
        this.info = info;
        // A view not yet in a layout has no params, so the first call creates them at the record's
        // size; later calls resize in place and ask for a new layout.
        if (getLayoutParams() == null) {
            setLayoutParams(new LayoutParams(info.getWidth(), info.getHeight()));
        } else {
            getLayoutParams().width = info.getWidth();
            getLayoutParams().height = info.getHeight();
            requestLayout();
        }
        // setX and setY place the left and top edges in the parent's pixels, the same values
        // getComponentInfo reads back.
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        setRotationY(info.getYRotation());
        // The tilt across and size bars' progress, read back as set3DRotation and the bar set them.
        setRotationX(45 - info.getXRotateProgress());
        if (info.getColorType() != null) colorType = info.getColorType();
        color = info.getStcColor();
        hueProg = info.getStcHue();
        // A stored opacity of 0 is read as 100, so a record without an opacity shows fully opaque.
        alphaProg = info.getStcOpacity() == 0 ? 100 : info.getStcOpacity();
        setScaleViewProg(info.getStcScale());
        xRotateProg = info.getXRotateProgress();
        yRotateProg = info.getYRotateProgress();
        zRotateProg = info.getZRotateProgress();
        // Reloads when told the image changed, when told it is not the same, or when nothing is
        // shown yet. Loading can return null, which leaves the image empty.
        if (imageChanged || !sameImage || image.getDrawable() == null) image.setImageBitmap(loadImage(info));
        // Runs last so the filter sees the colour type, colour, hue and opacity just set, together
        // with the record's TYPE.
        applyLook();
    }

    /**
     * Tries sources in this order: the file, when drawing with a path and the file exists; with no
     * resource name, the host's loader given the template id and the path; for a named resource,
     * the host's loader, then the host's encrypted bytes, then a drawable of that name. Returns
     * null when none of these yields a bitmap.
     */
    private Bitmap loadImage(ComponentInfo info) {
        String path = info.getStkrPath();
        if (drawWithPath && path != null && !path.isEmpty() && new java.io.File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        // RES_ID "0" (the watermark editor's) names no resource, like an empty one.
        String name = "0".equals(info.getResId()) ? null : info.getResId();
        Context context = getContext();
        if ((name == null || name.isEmpty()) && context instanceof ActivityListener) {
            return ((ActivityListener) context).loadBitmap(context, info.getTemplateId(), path);
        }
        if (name == null || name.isEmpty()) return null;
        if (context instanceof ActivityListener) {
            Bitmap bitmap = ((ActivityListener) context).loadBitmap(context, 0, name);
            if (bitmap != null) return bitmap;
            byte[] bytes = ((ActivityListener) context).loadEncryptedResource(context, name);
            if (bytes != null && bytes.length > 0) return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // getIdentifier gives 0 for an unknown name, which maps to null instead of a decode.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * The element's state now, in the canvas's pixels: its place, size and turn always; with
     * update also its look.
     */
    public ComponentInfo getComponentInfo(boolean update) {
        // Writes into the held record and returns that same object, so a caller that keeps it also
        // sees later changes.
        info.setPosX(getX());
        info.setPosY(getY());
        // Layout params are preferred because a resize changes them at once, while getWidth lags
        // until the next layout pass.
        info.setWidth(getLayoutParams() != null ? getLayoutParams().width : getWidth());
        info.setHeight(getLayoutParams() != null ? getLayoutParams().height : getHeight());
        // The tilt across is not written back here; only xRotateProgress carries it, and only when
        // update is set.
        info.setRotation(getRotation());
        info.setYRotation(getRotationY());
        if (update) {
            info.setColorType(colorType);
            info.setStcColor(color);
            info.setStcHue(hueProg);
            info.setStcOpacity(alphaProg);
            info.setStcScale(scaleViewProg);
            info.setXRotateProgress(xRotateProg);
            info.setYRotateProgress(yRotateProg);
            info.setZRotateProgress(zRotateProg);
        }
        return info;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        // An invisible cross or handle also stops receiving touches, so hiding the frame disables
        // deleting and resizing until a body press shows it again.
        int v = visible ? VISIBLE : INVISIBLE;
        border.setVisibility(v);
        deleteButton.setVisibility(v);
        scaleButton.setVisibility(v);
    }

    /** While false the element ignores touches (the host has locked it). */
    public void setEditMode(boolean editable) {
        this.editable = editable;
    }

    /** The size set by setParentSize: the canvas the element's geometry refers to. */
    public float getMainWidth() {
        return parentWidth;
    }

    public float getMainHeight() {
        return parentHeight;
    }

    /** Nudges: move by step pixels, grow by step pixels about the centre, or turn to an angle. */
    public void applyHorizontalProgress(int step) {
        setX(getX() + step);
    }

    public void applyVerticalProgress(int step) {
        setY(getY() + step);
    }

    public void applyScaleProgress(int step) {
        // Nothing is scaled before params exist or at zero width, since the ratio below would
        // divide by zero.
        if (getLayoutParams() == null || getLayoutParams().width <= 0) return;
        // Example: a 100x50 element at (0,0) with step 20 keeps its ratio of 0.5 and becomes
        // 120x60. It moves to (-10,-5), so its centre stays at (50,25), and neither side goes
        // below 40 dp.
        float cx = getX() + getLayoutParams().width / 2f, cy = getY() + getLayoutParams().height / 2f;
        float ratio = (float) getLayoutParams().height / getLayoutParams().width;
        getLayoutParams().width = Math.max(dp(40), getLayoutParams().width + step);
        getLayoutParams().height = Math.max(dp(40), Math.round(getLayoutParams().width * ratio));
        setX(cx - getLayoutParams().width / 2f);
        setY(cy - getLayoutParams().height / 2f);
        requestLayout();
    }

    public void setRotationProgress(int degrees) {
        setRotation(degrees);
    }

    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    /** "white": the image is drawn in the one colour set; "colored": in its own, hue-shifted. */
    public void setColorType(String colorType) {
        this.colorType = colorType;
        info.setColorType(colorType);
        applyLook();
    }

    public String getColorType() {
        return colorType;
    }

    public void setColor(int color) {
        this.color = color;
        info.setStcColor(color);
        applyLook();
    }

    public int getColor() {
        return color;
    }

    public void setHueProg(int hueProg) {
        this.hueProg = hueProg;
        info.setStcHue(hueProg);
        applyLook();
    }

    public int getHueProg() {
        return hueProg;
    }

    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        info.setStcOpacity(alphaProg);
        applyLook();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    private void applyLook() {
        image.setAlpha(alphaProg / 100f);
        // A watermark shows its hue as WatermarkProcessingService saves it: 0 a white silhouette,
        // 360 a black one, 1 to 5 its own colours; a poster's sticker shifts any hue above 1.
        boolean watermark = "WATERMARK".equals(info.getType());
        // Branch order decides the look: a set colour in "white" mode overrides all hue handling,
        // and in any other mode, or with colour 0, the hue decides. Example: watermark hue 200
        // turns colours by 200 degrees, watermark hue 3 stays unfiltered, and sticker hue 1 stays
        // unfiltered.
        if ("white".equals(colorType) && color != 0) {
            image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (watermark && (hueProg == 0 || hueProg == 360)) {
            image.setColorFilter(new LightingColorFilter(0, hueProg == 0 ? Color.WHITE : Color.BLACK));
        } else if (watermark ? hueProg < 1 || hueProg > 5 : hueProg > 1) {
            image.setColorFilter(hueFilter(hueProg));
        } else {
            image.clearColorFilter();
        }
    }

    /** Rotates the hue by progress degrees (0..360). */
    public static ColorMatrixColorFilter hueFilter(int degrees) {
        // Rotates colours about the grey axis using the luminance weights 0.213, 0.715 and 0.072.
        // At 0 degrees c is 1 and s is 0, which gives the identity, and the last row passes alpha
        // through unchanged.
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        ColorMatrix m = new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(m);
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }

    public int getSpacingProg() {
        return scaleViewProg;
    }

    /** Tilts the view by the three angles and keeps the bars' progress they came from. */
    public void set3DRotation(int xDeg, int yDeg, int zDeg, int xProg, int yProg, int zProg) {
        // The angles take effect on the view now; the progress values are only remembered, for
        // getComponentInfo(true) and the getters.
        setRotationX(xDeg);
        setRotationY(yDeg);
        setRotation(zDeg);
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
    }

    /** Scales the view about its centre: progress 10 is its own size. */
    public void setScaleViewProg(int progress) {
        scaleViewProg = progress;
        // Example: progress 15 scales by 1.5 about the pivot, which is the view's centre by
        // default. Layout size is unchanged, so the saved width and height exclude this scale.
        float s = progress / 10f;
        setScaleX(s);
        setScaleY(s);
    }

    public void moveLeft() {
        setX(getX() - 1);
    }

    public void moveRight() {
        setX(getX() + 1);
    }

    public void moveUp() {
        setY(getY() - 1);
    }

    public void moveDown() {
        setY(getY() + 1);
    }

    public void deleteView() {
        // Removes itself first and then notifies; onDelete fires even when the view had no parent.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) listener.onDelete();
    }

    /** Shows the element when checked, hides it otherwise; returns the new state. */
    public boolean applyChecked(boolean checked) {
        // INVISIBLE keeps the element's place in the layout, and it also stops taking touches
        // until it is shown again.
        setVisibility(checked ? VISIBLE : INVISIBLE);
        return checked;
    }

    private boolean onBodyTouch(View v, MotionEvent e) {
        // Returning false lets the touch go on to the views below.
        if (!editable) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen points are used because the view moves under the finger, and its own
                // coordinates would shift with every setX.
                lastX = e.getRawX();
                lastY = e.getRawY();
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's travel since the last event, so the point that was grabbed
                // stays under the finger.
                setX(getX() + e.getRawX() - lastX);
                setY(getY() + e.getRawY() - lastY);
                lastX = e.getRawX();
                lastY = e.getRawY();
                if (listener != null) {
                    listener.onTouchMove(this);
                    snap();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onTouchUp(this);
                return true;
        }
        return false;
    }

    private void snap() {
        if (!(getParent() instanceof View)) return;
        View parent = (View) getParent();
        // Compares laid-out centres and ignores setScaleViewProg's scale. Example: with a parent
        // 1080 wide and an element 200 wide at x 437, the centre 537 is 3 px from 540, so it
        // counts as centred across.
        boolean cx = Math.abs(getX() + getWidth() / 2f - parent.getWidth() / 2f) < SNAP;
        boolean cy = Math.abs(getY() + getHeight() / 2f - parent.getHeight() / 2f) < SNAP;
        if (cx && cy) listener.onCenterXY(this);
        else if (cx) listener.onCenterX(this);
        else if (cy) listener.onCenterY(this);
        else listener.onOtherXY(this);
    }

    private boolean onHandleTouch(View v, MotionEvent e) {
        if (!editable) return false;
        // cx, cy is the element's centre in parent pixels. Subtracting the parent's screen origin
        // puts the raw finger point in the same space, so dx, dy point from the centre to the
        // finger.
        float cx = getX() + getWidth() / 2f, cy = getY() + getHeight() / 2f;
        View parent = (View) getParent();
        int[] loc = new int[2];
        parent.getLocationOnScreen(loc);
        float dx = e.getRawX() - loc[0] - cx, dy = e.getRawY() - loc[1] - cy;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The size, distance, angle and rotation at the press are the base for every move,
                // so moves are measured from the start and do not build on each other's rounding.
                startWidth = getLayoutParams().width;
                startHeight = getLayoutParams().height;
                startDistance = (float) Math.hypot(dx, dy);
                startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                startRotation = getRotation();
                if (listener != null) {
                    listener.onScaleDown(this);
                    listener.onRotateDown(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A press exactly on the centre gives a distance of 0. Scaling is then skipped to
                // avoid dividing by it, while rotation still follows the finger.
                if (startDistance > 0) {
                    // Example: a start distance of 100 and a current one of 150 give f 1.5, so
                    // 200x100 becomes 300x150, re-centred on the same point and kept at least 40
                    // dp a side.
                    float f = (float) Math.hypot(dx, dy) / startDistance;
                    getLayoutParams().width = Math.max(dp(40), Math.round(startWidth * f));
                    getLayoutParams().height = Math.max(dp(40), Math.round(startHeight * f));
                    setX(cx - getLayoutParams().width / 2f);
                    setY(cy - getLayoutParams().height / 2f);
                    requestLayout();
                }
                // Example: pressed at 30 degrees with rotation 10, the finger now at 75 degrees
                // gives rotation 55.
                setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
                if (listener != null) {
                    listener.onScaleMove(this);
                    listener.onRotateMove(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onScaleUp(this);
                    listener.onRotateUp(this);
                }
                return true;
        }
        return false;
    }
}
