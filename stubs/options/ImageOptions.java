/*
 * Stand-in for the in-house media-picker library's options.ImageOptions, which is not served: the
 * look of one kind of picker cell. This stand-in draws the image grid only, so it keeps the scale
 * type, the placeholder and error drawables and the selection icons; the other settings are
 * accepted and have no effect here.
 */
package options;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageOptions {
    public static ImageOptionsBuilder newBuilder(Context context) {
        return new ImageOptionsBuilder();
    }

    public static class ImageOptionsBuilder {
        public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        public String placeholder;
        public String errorImage;
        public boolean showSelectionIcons;
        public String selectedIcon, unselectedIcon;
        /** Icon size and margin in dp (-1: the drawable's own size) and its RelativeLayout rule. */
        public int iconWidth, iconHeight, iconMargin, iconRule;

        public ImageOptionsBuilder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public ImageOptionsBuilder setPlaceholder(String drawableName, int width, int height) {
            this.placeholder = drawableName;
            return this;
        }

        public ImageOptionsBuilder setErrorImage(String drawableName) {
            this.errorImage = drawableName;
            return this;
        }

        public ImageOptionsBuilder setSelectionIcons(boolean show, String selected, String unselected,
                                                     int width, int height, int margin, int rule) {
            this.showSelectionIcons = show;
            this.selectedIcon = selected;
            this.unselectedIcon = unselected;
            this.iconWidth = width;
            this.iconHeight = height;
            this.iconMargin = margin;
            this.iconRule = rule;
            return this;
        }

        public ImageOptionsBuilder setRounded(boolean rounded) { return this; }
        public ImageOptionsBuilder setCornerRadius(int radius) { return this; }
        public ImageOptionsBuilder setStrokeColors(int normal, int selected) { return this; }
        public ImageOptionsBuilder setTextSize(int size) { return this; }
        public ImageOptionsBuilder setFontName(String fontName) { return this; }
        public ImageOptionsBuilder setGravity(int gravity) { return this; }
        public ImageOptionsBuilder setSpanCount(int spanCount) { return this; }
        public ImageOptionsBuilder setFillItem(boolean fill) { return this; }
        public ImageOptionsBuilder setBadge(int width, int height, int margin, Bitmap badge, int rule, int color) { return this; }
        public ImageOptionsBuilder setTouchColors(int normal, int pressed) { return this; }
        public ImageOptionsBuilder setTextColors(int normal, int selected, int disabled) { return this; }
        public ImageOptionsBuilder setTextColors(int normal, int selected) { return this; }
        public ImageOptionsBuilder setShowName(boolean show) { return this; }
        public ImageOptionsBuilder setPadding(int padding) { return this; }
        public ImageOptionsBuilder setMaxLines(int lines) { return this; }
        public ImageOptionsBuilder setShowOverlay(boolean show) { return this; }
        public ImageOptionsBuilder setBackgroundColors(int normal, int selected) { return this; }
        public ImageOptionsBuilder setIconColors(int normal, int selected, int disabled) { return this; }
    }
}
