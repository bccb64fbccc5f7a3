/*
 * Text view that sets the Roboto-Bold_0.ttf asset as its typeface when a layout inflates it
 * through the two-argument constructor. Each instance loads its own Typeface.
 */
package com.ZenneZo.addwatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class HeaderFontTextview extends AppCompatTextView {
    Typeface typeface;
    public HeaderFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Bold_0.ttf");

        setTypeface(typeface);
    }

}
