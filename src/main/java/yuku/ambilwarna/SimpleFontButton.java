/*
 * Button that, when built with XML attributes, replaces its typeface with a font file loaded from
 * assets.
 */
package yuku.ambilwarna;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class SimpleFontButton extends Button {
    Typeface typeface;

    public SimpleFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createFromAsset throws a RuntimeException if the file is missing from assets, which
        // makes construction fail.
        this.typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");
        setTypeface(this.typeface);
    }
}
