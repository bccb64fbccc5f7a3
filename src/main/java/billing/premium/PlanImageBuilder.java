package billing.premium;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds the PremiumProducts list: one line per entry, each led by the dot image.
 */
public class PlanImageBuilder {
    final Context context;
    int textSize;
    Bitmap dotImage;
    int dotWidth;
    int dotHeight;
    int spacing;
    int paddingTop, paddingStart, paddingEnd, paddingBottom;
    int dotCount;
    int dotColor;
    String fontPath;

    private PlanImageBuilder(Context context) {
        this.context = context;
    }

    public static PlanImageBuilder from(Context context) {
        return new PlanImageBuilder(context);
    }

    public PlanImageBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** The dot is drawn width x height dp; a null image leaves the lines without dots. */
    public PlanImageBuilder setDotImage(Bitmap image, int width, int height) {
        this.dotImage = image;
        this.dotWidth = width;
        this.dotHeight = height;
        return this;
    }

    public PlanImageBuilder setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public PlanImageBuilder setImagePadding(int top, int start, int end, int bottom) {
        this.paddingTop = top;
        this.paddingStart = start;
        this.paddingEnd = end;
        this.paddingBottom = bottom;
        return this;
    }

    /** Lines an entry may wrap to. */
    public PlanImageBuilder setDotCount(int dotCount) {
        this.dotCount = dotCount;
        return this;
    }

    public PlanImageBuilder setDotColor(int dotColor) {
        this.dotColor = dotColor;
        return this;
    }

    public PlanImageBuilder setFontPath(String fontPath) {
        this.fontPath = fontPath;
        return this;
    }

    public PremiumProducts build() {
        return new PremiumProducts(this);
    }
}
