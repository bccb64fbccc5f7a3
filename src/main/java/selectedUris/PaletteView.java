/*
 * Draws a hue-by-brightness rectangle and turns touches into fully saturated colours reported to a
 * PaletteListener. onSizeChanged builds the two gradient shaders from the view's size, and onDraw
 * layers them and rings the current colour. onTouchEvent and setCurrentColor both replace
 * currentColor and redraw.
 */
package selectedUris;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A free colour palette: hue runs left to right, brightness top to bottom. Dragging reports the
 * colour under the finger (onPaletteColorChanged), lifting picks it (onPaletteColorPicked), and
 * dismiss() closes it without a pick (onPaletteDismiss).
 */
public class PaletteView extends View implements PaletteSurface {
    /**
     * Red is both the first and the last stop, so hue wraps: the left edge is 0 degrees and the
     * right edge 360, both red.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};
    private final PaletteListener listener;
    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor = Color.WHITE;

    public PaletteView(Context context, PaletteListener listener) {
        super(context);
        this.listener = listener;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        // Transparent at the top and black at the bottom, so the top row shows full brightness and
        // the bottom row shows black.
        shadePaint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        float[] hsv = new float[3];
        Color.colorToHSV(currentColor, hsv);
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        // The ring is placed by hue and brightness only, and saturation is ignored. Example: hue
        // 180 and value 0.25 on a 360x200 view put it at (180, 150).
        canvas.drawCircle(hsv[0] / 360f * getWidth(), (1f - hsv[2]) * getHeight(), 12, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view that has not been laid out would divide by zero below.
        if (getWidth() == 0 || getHeight() == 0) return false;
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        // Example: x 90 and y 50 on a 360x200 view give hue 90, saturation 1 and value 0.75.
        currentColor = Color.HSVToColor(new float[]{x / getWidth() * 360f, 1f, 1f - y / getHeight()});
        invalidate();
        // Only a lift picks a colour; down, move and any other action report a change.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onPaletteColorPicked(currentColor);
        } else {
            listener.onPaletteColorChanged(currentColor);
        }
        return true;
    }

    @Override
    public void setCurrentColor(int color) {
        currentColor = color;
        invalidate();
    }

    @Override
    public void dismiss() {
        // Only notifies the listener; the view itself is neither hidden nor removed here.
        listener.onPaletteDismiss();
    }
}
