/*
 * Builds a vertical list of rows that all share the look of one PlanImageBuilder: an optional
 * tinted dot image followed by the entry's text. The constructor creates the list container once.
 * setPurchases clears it and adds one row per entry, reading every size, colour, font and line
 * limit from the builder, so calling it again refreshes the rows in place. getView hands out that
 * same container, which can be placed in a layout once and refilled later.
 */
package billing.premium;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A vertical list of text lines, each led by a tinted dot image, built by PlanImageBuilder.
 */
public class PremiumProducts {
    private final PlanImageBuilder style;
    private final LinearLayout list;

    /**
     * Package-private, so rows can only be built with a PlanImageBuilder that supplies the context
     * and the style values.
     */
    PremiumProducts(PlanImageBuilder style) {
        this.style = style;
        this.list = new LinearLayout(style.context);
        list.setOrientation(LinearLayout.VERTICAL);
    }

    public void setPurchases(List entries) {
        // Converts the builder's sizes to pixels. With spacing 8 at density 2, each row gets 8px
        // above and 8px below, and the text gets 16px on its left.
        float density = style.context.getResources().getDisplayMetrics().density;
        // The font is loaded once per call and shared by every row. A null or empty fontPath keeps
        // the platform's default font.
        Typeface typeface = style.fontPath == null || style.fontPath.isEmpty() ? null
                : Typeface.createFromAsset(style.context.getAssets(), style.fontPath);
        // Clearing first means a repeated call replaces the old rows instead of adding to them.
        list.removeAllViews();
        for (Object entry : entries) {
            LinearLayout line = new LinearLayout(style.context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(0, (int) (style.spacing * density / 2), 0, (int) (style.spacing * density / 2));
            // When there is no dot image, the row holds the text alone.
            if (style.dotImage != null) {
                ImageView dot = new ImageView(style.context);
                dot.setImageBitmap(style.dotImage);
                // SRC_IN keeps the bitmap's shape but paints its opaque pixels in dotColor.
                dot.setColorFilter(style.dotColor, PorterDuff.Mode.SRC_IN);
                // These paddings are used as raw pixels, while the dot's width and height below
                // are scaled by density.
                dot.setPadding(style.paddingStart, style.paddingTop, style.paddingEnd, style.paddingBottom);
                line.addView(dot, new LinearLayout.LayoutParams((int) (style.dotWidth * density), (int) (style.dotHeight * density)));
            }
            TextView text = new TextView(style.context);
            // String.valueOf turns a null entry into the text "null" rather than failing.
            text.setText(String.valueOf(entry));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
            text.setPadding((int) (style.spacing * density), 0, 0, 0);
            // A dotCount above 0 caps the number of text lines. Zero or a negative value leaves
            // the text unlimited.
            if (style.dotCount > 0) {
                text.setMaxLines(style.dotCount);
            }
            if (typeface != null) {
                text.setTypeface(typeface);
            }
            line.addView(text);
            list.addView(line);
        }
    }

    public View getView() {
        return list;
    }
}
