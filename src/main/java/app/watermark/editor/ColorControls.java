/*
 * Declares the color controls an editor drives: applying and binding tools, adding and removing
 * ColorStyle entries, pushing hue, opacity, scale, color, label, ratio, size and position values,
 * setting error texts, and exposing its View and active state.
 */
package app.watermark.editor;

import app.ui.LayoutStyle;
import app.ui.OverlayConfig;

import android.view.View;

public interface ColorControls {
    boolean applyTool(OverlayConfig config);
    void bindTool(LayoutStyle style);
    void addStyle(ColorStyle style);
    void removeStyle(ColorStyle style);
    void setVisible(boolean visible);
    void setTextViewDurationError(String text);
    void setTextViewDelayError(String text);
    void setHue(int value);
    void setOpacity(int value);
    void setScaleProgress(int progress);
    void setSelectedColor(int color);
    View getView();
    boolean isActive();
    void setLabel(String label);
    void setRatio(float ratio);
    void setBounds(int x, int y);
    void setHeight(int h);
    void setWidth(int w);
    void setLeft(int left);
    void reset();
}
