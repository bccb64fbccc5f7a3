/*
 * A text element built from stacked children, with delete and scale handles in the top-left and
 * bottom-right corners of the 12 dp margin around the text. The TextStyle2 in info drives its
 * look: each style setter writes into it and calls refresh, which redraws text and background, and
 * getTextInfo writes position, size and rotation back into that object. Body touches drag the view
 * and tell the listener whether its centre lines up with the canvas centre. The scale handle
 * resizes and turns the view around its centre.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A text element of a poster: drag to move, double tap to edit, the corner handle scales and
 * rotates, the cross deletes. Child 0 is the border, child 1 the text's background, child 2 the
 * text (DragPageAdapter previews children 1 and 2). Its state reads and writes as a TextStyle2.
 */
public class BorderedStickerView extends RelativeLayout {
    public interface OnStickerTextChangeListener {
        void onDelete();

        void onDoubleTap();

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

        void confirmOnDelete(View view);
    }

    /**
     * Tolerance in pixels for counting the view's centre as aligned with the parent's centre; see
     * snap.
     */
    private static final int SNAP = 8;
    private final ImageView border;
    private final ImageView background;
    private final TextView text;
    private final ImageView deleteButton;
    private final ImageView scaleButton;
    private final GestureDetector detector;
    private OnStickerTextChangeListener listener;
    private boolean confirmDelete;
    private boolean borderVisible = true;
    private int parentWidth, parentHeight;
    /**
     * Bounds of the factor one handle drag may apply to the size it had when the drag started.
     */
    private float minScale = 0.1f, maxScale = 10f;
    private TextStyle2 info = new TextStyle2();
    public boolean checked = true;
    /**
     * lastX/lastY are the raw screen coordinates of the previous body touch; the start values are
     * captured when the scale handle goes down and anchor the whole drag.
     */
    private float lastX, lastY, startWidth, startHeight, startDistance, startAngle, startRotation;

    public BorderedStickerView(Context context) {
        super(context);
        border = new ImageView(context);
        border.setBackgroundResource(com.ZenneZo.addwatermark.R.drawable.sticker_border);
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The same inset on background and text leaves a band for the border and the corner
        // handles.
        int pad = dp(12);
        background = new ImageView(context);
        LayoutParams bp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bp.setMargins(pad, pad, pad, pad);
        addView(background, bp);
        text = new TextView(context);
        LayoutParams tp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tp.setMargins(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        addView(text, tp);
        deleteButton = handle(android.R.drawable.ic_delete, ALIGN_PARENT_LEFT);
        scaleButton = handle(android.R.drawable.ic_menu_crop, ALIGN_PARENT_RIGHT);
        deleteButton.setOnClickListener(v -> {
            // With confirmation on, the listener decides and nothing is removed here; without a
            // listener the view is deleted at once even when confirmation is asked for.
            if (confirmDelete && listener != null) listener.confirmOnDelete(this);
            else deleteView();
        });
        scaleButton.setOnTouchListener(this::onHandleTouch);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onDoubleTap();
                return true;
            }
        });
        setOnTouchListener(this::onBodyTouch);
    }

    private ImageView handle(int icon, int side) {
        ImageView v = new ImageView(getContext());
        v.setImageResource(icon);
        LayoutParams lp = new LayoutParams(dp(24), dp(24));
        lp.addRule(side);
        // Left handles go to the top corner and any other side to the bottom, giving top-left
        // delete and bottom-right scale.
        lp.addRule(side == ALIGN_PARENT_LEFT ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        addView(v, lp);
        return v;
    }

    private int dp(int v) {
        // Converts dp to pixels, rounded: at density 2.75, dp(12) is 33.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public void setTextChangeListener(OnStickerTextChangeListener listener) {
        this.listener = listener;
    }

    public void setConfirmationbeforeDelete(boolean confirm) {
        this.confirmDelete = confirm;
    }

    /** The pixel size of the canvas this view lies on. */
    public void setParentSize(int width, int height) {
        this.parentWidth = width;
        this.parentHeight = height;
    }

    public void setScale(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    public void setTextInfo(TextStyle2 info, boolean keepSize) {
        // The view keeps the given object rather than a copy, so later setters also change the
        // caller's TextStyle2.
        this.info = info;
        // keepSize is honoured only once layout params exist; a stored width or height of zero or
        // less falls back to 200 by 100 dp.
        if (!keepSize || getLayoutParams() == null) {
            int w = info.getWidth() > 0 ? info.getWidth() : dp(200);
            int h = info.getHeight() > 0 ? info.getHeight() : dp(100);
            setLayoutParams(new LayoutParams(w, h));
        }
        setX(info.getXPos());
        setY(info.getYPos());
        setRotation(info.getRotation());
        refresh();
    }

    /** The element's state now, in the canvas's pixels. */
    public TextStyle2 getTextInfo() {
        // Position and rotation come from the view, size from its layout params, all written into
        // info itself, so the result is the view's live state rather than a snapshot.
        info.setXPos(getX());
        info.setYPos(getY());
        if (getLayoutParams() != null) {
            info.setWidth(getLayoutParams().width);
            info.setHeight(getLayoutParams().height);
        }
        info.setRotation(getRotation());
        return info;
    }

    /** Draws the text and its background again from the TextStyle2. */
    public void refresh() {
        text.setText(info.getText());
        String font = info.getFontName();
        Typeface face = Typeface.DEFAULT;
        // Null, empty or "default" keep the system font; an asset that fails to load falls back to
        // it instead of throwing.
        if (font != null && !font.isEmpty() && !font.equals("default")) {
            try {
                face = Typeface.createFromAsset(getContext().getAssets(), font);
            } catch (RuntimeException e) {
                face = Typeface.DEFAULT;
            }
        }
        text.setTypeface(face);
        // A stored colour of 0 is read as unset and draws black, so fully transparent black cannot
        // be chosen.
        text.setTextColor(info.getTextColor() == 0 ? Color.BLACK : info.getTextColor());
        // Text alpha is stored as a percentage: 50 gives 0.5.
        text.setAlpha(info.getTextAlpha() / 100f);
        // Shadow radius is a quarter of the progress plus one, so progress 20 gives 6 px; progress
        // 0 gives radius 0 with a transparent colour, so no shadow.
        text.setShadowLayer(info.getShadowProg() / 4f + (info.getShadowProg() > 0 ? 1 : 0), 0, 0,
                info.getShadowProg() > 0 ? info.getShadowColor() : Color.TRANSPARENT);
        String g = info.getTextGravity();
        // "L" and "R" align start and end; any other value, null included, centres the text.
        text.setGravity("L".equals(g) ? Gravity.CENTER_VERTICAL | Gravity.START
                : "R".equals(g) ? Gravity.CENTER_VERTICAL | Gravity.END : Gravity.CENTER);
        String bg = info.getBgDrawable();
        // "0" or null mean no pattern; getIdentifier also yields 0 for a name with no drawable.
        int drawableId = bg == null || bg.equals("0") ? 0
                : getResources().getIdentifier(bg, "drawable", getContext().getPackageName());
        // A non-zero colour wins over the pattern; the pattern is tiled in both directions to fill
        // the background.
        if (info.getBgColor() != 0) {
            background.setImageDrawable(new ColorDrawable(info.getBgColor()));
        } else if (drawableId != 0) {
            BitmapDrawable tile = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), drawableId));
            tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            background.setImageDrawable(tile);
        } else {
            background.setImageDrawable(null);
        }
        background.setImageAlpha(info.getBgAlpha());
        // The tilt is 45 minus the stored bar progress: progress 45 lies flat, 30 tilts by 15
        // degrees.
        setRotationX(45 - info.getXRotateProg());
        setRotationY(45 - info.getYRotateProg());
    }

    public void setText(String value) {
        info.setText(value);
        refresh();
    }

    public void setTextFont(String font) {
        info.setFontName(font);
        refresh();
    }

    public String getFontName() {
        return info.getFontName();
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        refresh();
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    public void setTextAlpha(int alpha) {
        info.setTextAlpha(alpha);
        refresh();
    }

    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        refresh();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    public void setTextShadowProg(int prog) {
        info.setShadowProg(prog);
        refresh();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    public void setTextGravity(String gravity) {
        info.setGravity(gravity);
        refresh();
    }

    public String getTextGravity() {
        return info.getTextGravity();
    }

    public void setBgColor(int color) {
        info.setBgColor(color);
        refresh();
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        refresh();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    public void setBgDrawable(String name) {
        info.setBgDrawable(name);
        refresh();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    public int getXRotateProg() {
        return info.getXRotateProg();
    }

    public int getYRotateProg() {
        return info.getYRotateProg();
    }

    public int getZRotateProg() {
        return info.getZRotateProg();
    }

    public int getCurveRotateProg() {
        return info.getCurveRotateProg();
    }

    public void setTextCurveRotateProg(int prog) {
        info.setCurveRotateProg(prog);
    }

    /** Tilts the view by the three angles and keeps the bars' progress they came from. */
    public void set3DRotation(int xDeg, int yDeg, int zDeg, int xProg, int yProg, int zProg, int curve) {
        // Degrees and progresses are taken independently; a later refresh recomputes the X and Y
        // tilt from the progresses alone.
        setRotationX(xDeg);
        setRotationY(yDeg);
        setRotation(zDeg);
        info.setXRotateProg(xProg);
        info.setYRotateProg(yProg);
        info.setZRotateProg(zProg);
        info.setCurveRotateProg(curve);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        int v = visible ? VISIBLE : INVISIBLE;
        border.setVisibility(v);
        deleteButton.setVisibility(v);
        scaleButton.setVisibility(v);
    }

    public boolean getBorderVisibility() {
        return borderVisible;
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
        // Removes itself from whatever parent holds it, then tells the listener, which is told
        // even when there was no parent.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) listener.onDelete();
    }

    /** Shows the element when checked, hides it otherwise; returns the new state. */
    public boolean applyChecked(boolean checked) {
        setVisibility(checked ? VISIBLE : INVISIBLE);
        return checked;
    }

    private boolean onBodyTouch(View v, MotionEvent e) {
        // Every event goes to the gesture detector first; its result is ignored, so dragging
        // always proceeds as well.
        detector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves; coordinates
                // relative to it would shift with each step of the drag.
                lastX = e.getRawX();
                lastY = e.getRawY();
                // The touched text comes to the front (the editor edits the last child) and is
                // marked selected after the host has cleared the others.
                bringToFront();
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's travel since the last event: raw x going from 300 to 310
                // shifts the view 10 px.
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
        // Compares centres: on a 1080 px parent, a 200 px wide view at x 437 has its centre at
        // 537, 3 px off 540, so cx is true.
        boolean cx = Math.abs(getX() + getWidth() / 2f - parent.getWidth() / 2f) < SNAP;
        boolean cy = Math.abs(getY() + getHeight() / 2f - parent.getHeight() / 2f) < SNAP;
        if (cx && cy) listener.onCenterXY(this);
        else if (cx) listener.onCenterX(this);
        else if (cy) listener.onCenterY(this);
        else listener.onOtherXY(this);
    }

    private boolean onHandleTouch(View v, MotionEvent e) {
        // The view's centre in parent coordinates; rotation pivots on the centre by default, so it
        // stays put while the handle is dragged.
        float cx = getX() + getWidth() / 2f, cy = getY() + getHeight() / 2f;
        int[] loc = new int[2];
        ((View) getParent()).getLocationOnScreen(loc);
        // The finger's offset from that centre, brought into parent coordinates by subtracting the
        // parent's screen origin.
        float dx = e.getRawX() - loc[0] - cx, dy = e.getRawY() - loc[1] - cy;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Size, distance and angle at touch-down are the baseline the whole drag is
                // measured against, so scaling does not compound from event to event.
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
                // A press exactly on the centre gives distance 0; scaling is then skipped rather
                // than dividing by zero.
                if (startDistance > 0) {
                    // The factor is current distance over start distance, clamped to the scale
                    // bounds: going from 100 px to 150 px gives 1.5, so a 400 px width becomes
                    // 600.
                    float f = Math.max(minScale, Math.min(maxScale, (float) Math.hypot(dx, dy) / startDistance));
                    getLayoutParams().width = Math.max(dp(40), Math.round(startWidth * f));
                    getLayoutParams().height = Math.max(dp(30), Math.round(startHeight * f));
                    setX(cx - getLayoutParams().width / 2f);
                    setY(cy - getLayoutParams().height / 2f);
                    // Text size follows the height in pixels: a 300 px tall element gets 100 px
                    // text.
                    text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getLayoutParams().height / 3f);
                    requestLayout();
                }
                // Rotation adds the angle swept since touch-down: moving from 45 to 90 degrees
                // turns the view 45 degrees further.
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
        // Other actions, such as a cancel, are not consumed and no listener is told.
        return false;
    }
}
