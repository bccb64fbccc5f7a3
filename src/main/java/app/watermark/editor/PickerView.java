/*
 * Declares the picker screen's surface. This covers lifecycle calls such as start, pause, resume,
 * stop and release; visibility calls such as show, hide, open, close and collapse; and adapters
 * for its lists. It also has setters that push color, hue, opacity, rotation, scale, padding, size
 * and error-text values into the view. Only canExpand and toggle return a result.
 */
package app.watermark.editor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface PickerView {
    void pause();
    void stop();
    void apply();
    void release();
    void hide();
    void show();
    void open();
    void clearCache();
    void close();
    void setProgressValue(int progress);
    /**
     * Any RecyclerView.Adapter fits, such as PresetAdapter or ColorListAdapter from this package.
     */
    void setPresetDataAdapter(RecyclerView.Adapter adapter);
    void setAnimationStyleAdapter(RecyclerView.Adapter adapter);
    void setTileStyleMargin(float value);
    /**
     * Takes any View; a ColorSwatchView, being a RelativeLayout, can be passed.
     */
    void setColorPickerView(View presetView);
    void setTextViewDurationError(String text);
    void setTextViewDelayError(String text);
    void setFreeStyleColorValue(int i);
    void setSelectedColor(int color);
    void setOpacity(int value);
    void setStyleOpacity(int opacity);
    void setRotationProgress(float progress);
    void setHue(int hue);
    void setScaleProgress(int progress);
    void setStyleHue(int hue);
    void setStyleColorOrHue(int colorOrHue);
    void setStyleRotationProgress(int progress);
    void setCrossStyleCrossOrPlusMode(String crossStylePlusOrCross);
    void dismissAll();

    void setInteractive(boolean enabled);
    void setAnimated(boolean animate);
    void setBottomPadding(int padding);
    void setTopPadding(int padding);
    void setExpanded(boolean expanded);
    void setPreviewView(View preview);
    void setSizeValues(int width, int height);
    void setVisibleFlag(boolean flag);

    boolean canExpand(boolean expand);
    boolean toggle(boolean visible);

    void refresh();
    void reset();
    void finish();
    void resetView();
    void showSpinner();
    void hideSpinner();
    void start();
    void resume();
    void collapse();
}
