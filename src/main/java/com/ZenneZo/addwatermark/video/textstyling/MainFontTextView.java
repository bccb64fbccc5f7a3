/*
 * Plain TextView that loads the Roboto_Medium.ttf asset as its typeface in the two-argument
 * constructor that layout inflation calls. Each instance loads the asset anew.
 */
package com.ZenneZo.addwatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class MainFontTextView extends TextView {
    Typeface typeface;
    public MainFontTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto_Medium.ttf");

        setTypeface(typeface);
    }


}
