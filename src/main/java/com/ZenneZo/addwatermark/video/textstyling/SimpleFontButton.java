/*
 * Button that loads the Roboto-Regular_0.ttf asset as its typeface and turns off all-caps, so
 * labels show as written. It has only the constructor used by layout inflation.
 */
package com.ZenneZo.addwatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;

public class SimpleFontButton extends Button {
    Typeface typeface;
    public SimpleFontButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");

        setTypeface(typeface);
        setAllCaps(false);
    }

}
