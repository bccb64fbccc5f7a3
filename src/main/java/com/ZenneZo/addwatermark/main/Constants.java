package com.ZenneZo.addwatermark.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ZenneZo.addwatermark.R;

/**
 * The older screens' look: their fonts (ScreenUtils' own), the slide of a panel in and out, and
 * the background (Imageid0) and texture (Imageid1) images in ScreenUtils' order.
 */
public class Constants {
    public int[] Imageid0 = {R.raw.b1, R.raw.b2, R.raw.b3};
    public int[] Imageid1 = {R.raw.t1, R.raw.t2, R.raw.t3};

    public Typeface getTextTypeface(Context context) {
        return ScreenUtils.getTypeface(context);
    }

    public Typeface getHeaderTypeface(Context context) {
        return ScreenUtils.getTitleTypeface(context);
    }

    public Animation getAnimUp(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_up);
    }

    public Animation getAnimDown(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.slide_down);
    }
}
