/*
 * Draws its children into an offscreen layer and then stamps the mask drawable over them, so the
 * children stay only where the mask is opaque. setMask loads the drawable and redraws. Without a
 * mask, or before the view has a size, children draw normally. The mask is rasterised into a
 * view-sized bitmap on every draw and released right after.
 */
package com.ZenneZo.addwatermark.create;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A frame whose children show only where its mask drawable is opaque (the poster's frame shape).
 */
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mask;

    public MaskableFrameLayout(Context context) {
        super(context);
        init();
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha. Fully transparent
        // mask areas erase the children there.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setWillNotDraw(false);
    }

    public void setMask(int drawableRes) {
        mask = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // createBitmap rejects a zero width or height, so an unmeasured frame skips masking.
        if (mask == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The offscreen layer limits DST_IN to the children. Drawn straight onto the canvas, it
        // would also erase whatever lies behind this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        Bitmap maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Stretches the mask to the whole frame, so the shape follows the view's size.
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(new Canvas(maskBitmap));
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        // Restoring the layer composites the masked children back onto the canvas. Only then is
        // the temporary bitmap recycled.
        canvas.restoreToCount(layer);
        maskBitmap.recycle();
    }
}
