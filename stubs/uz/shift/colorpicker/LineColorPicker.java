/*
 * Stand-in for LineColorPicker of the ShiftColorPicker library (uz.shift:colorpicker), which is not
 * served: a row of colour swatches; a tap selects one and tells the listener.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.WHITE};
    private int selected = 0;
    private boolean colorSelected = true;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        selected = 0;
        invalidate();
    }

    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selected = i;
                colorSelected = true;
                invalidate();
                return;
            }
        }
    }

    public int getColor() {
        return colors[selected];
    }

    /** Shows or hides the mark on the selected swatch. */
    public void setColorSelected(boolean colorSelected) {
        this.colorSelected = colorSelected;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float top = colorSelected && i == selected ? 0 : getHeight() / 4f;
            canvas.drawRect(i * w, top, (i + 1) * w, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int i = (int) (event.getX() * colors.length / getWidth());
            selected = Math.max(0, Math.min(colors.length - 1, i));
            colorSelected = true;
            invalidate();
            if (listener != null) listener.onColorChanged(colors[selected]);
        }
        return true;
    }
}
