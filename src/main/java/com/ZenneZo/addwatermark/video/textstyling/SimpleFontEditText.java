/*
 * Edit text that sets the Roboto-Regular_0.ttf asset as its typeface once it is inflated from a
 * layout. Each instance loads its own Typeface from the asset file.
 */
package com.ZenneZo.addwatermark.video.textstyling;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class SimpleFontEditText extends AppCompatEditText {
    Typeface typeface;
    public SimpleFontEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");

        setTypeface(typeface);
    }
}
