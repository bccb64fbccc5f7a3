/*
 * Draws a dashed alignment grid over the image, made of lines at one quarter, one half and three
 * quarters of the width and height. Each white line is paired with a black copy 2px further along,
 * so the grid stays visible on both light and dark content. setHighlight stores two flags and
 * forces a redraw. onDraw then turns the matching centre shadow line red and clears the flag, so
 * the highlight lasts for one frame unless setHighlight is called again.
 */
package com.ZenneZo.addwatermark.create;

import app.image.DeviceUtils;

import android.content.Context;

import androidx.annotation.Nullable;

public class GuidelineImageView extends androidx.appcompat.widget.AppCompatImageView {

  private Context context;
  private android.graphics.Paint guidePaint;
  /**
   * One-shot flags that onDraw resets after use.
   */
  boolean highlightVertical = false;
  boolean highlightHorizontal = false;

  public GuidelineImageView(Context context, @Nullable android.util.AttributeSet attrs) {
    super(context, attrs);
    initPaint(context);
  }

  private void drawLine(android.graphics.Canvas canvas, int x, int y, int stopX, int stopY,
      android.graphics.Paint paint) {
    android.graphics.Path path;
    path = new android.graphics.Path();
    path.moveTo(x, y);
    path.lineTo(stopX, stopY);
    canvas.drawPath(path, paint);
  }

  private void initPaint(android.content.Context context) {
    this.context = context;
    guidePaint = new android.graphics.Paint();
    // -1 is opaque white as an ARGB int; onDraw sets the colour again before each pass anyway.
    guidePaint.setColor(-1);
    guidePaint.setStrokeWidth(DeviceUtils.dpToPx(
        context, 2.0F));
    // Alternates 5px dashes with 5px gaps, with the pattern shifted by 1px.
    android.graphics.DashPathEffect dpe = new android.graphics.DashPathEffect(
        new float[]{5, 5}, 1);
    guidePaint.setPathEffect(dpe);
    guidePaint.setStyle(android.graphics.Paint.Style.STROKE);
  }

  /**
   * The invalidate call is what makes the highlight appear, since onDraw is the only reader of
   * these flags.
   */
  public void setHighlight(boolean vertical, boolean horizontal) {
    highlightVertical = vertical;
    highlightHorizontal = horizontal;
    invalidate();
  }

  @Override protected void onDraw(android.graphics.Canvas canvas) {
    super.onDraw(canvas);
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    // White guide lines at the quarters, then a black shadow offset by 2px;
    // a requested highlight turns the centre shadow line red for one draw.
    guidePaint.setColor(android.graphics.Color.WHITE);
    drawLine(canvas, width / 4, 0, width / 4, height, guidePaint);
    drawLine(canvas, width / 2, 0, width / 2, height, guidePaint);
    drawLine(canvas, width * 3 / 4, 0, width * 3 / 4, height, guidePaint);
    drawLine(canvas, 0, height / 4, width, height / 4, guidePaint);
    drawLine(canvas, 0, height / 2, width, height / 2, guidePaint);
    drawLine(canvas, 0, height * 3 / 4, width, height * 3 / 4, guidePaint);

    guidePaint.setColor(android.graphics.Color.BLACK);
    // Shadows sit 2px right of or below each white line: for a width of 1000, the white lines fall
    // at x = 250, 500 and 750 and the black ones at 252, 502 and 752.
    drawLine(canvas, width / 4 + 2, 0, width / 4 + 2, height, guidePaint);
    if (highlightVertical) {
      guidePaint.setColor(android.graphics.Color.RED);
      highlightVertical = false;
    }
    drawLine(canvas, width / 2 + 2, 0, width / 2 + 2, height, guidePaint);
    // Restores black after a possible red centre line so the remaining shadows are not tinted.
    guidePaint.setColor(android.graphics.Color.BLACK);
    drawLine(canvas, width * 3 / 4 + 2, 0, width * 3 / 4 + 2, height, guidePaint);
    drawLine(canvas, 0, height / 4 + 2, width, height / 4 + 2, guidePaint);
    if (highlightHorizontal) {
      guidePaint.setColor(android.graphics.Color.RED);
      highlightHorizontal = false;
    }
    drawLine(canvas, 0, height / 2 + 2, width, height / 2 + 2, guidePaint);
    guidePaint.setColor(android.graphics.Color.BLACK);
    drawLine(canvas, 0, height * 3 / 4 + 2, width, height * 3 / 4 + 2, guidePaint);
  }
}
