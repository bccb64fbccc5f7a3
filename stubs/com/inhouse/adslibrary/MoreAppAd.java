/*
 * Stand-in for MoreAppAd of the in-house ads library (com.inhouse.adslibrary), which is not served:
 * the "more apps" panel. It loads nothing and stays empty.
 */
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoreAppAd extends FrameLayout {
    /** The panel's title; not shown. */
    public TextView otherapps;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        otherapps = new TextView(context);
    }

    public void load(String devName) {
    }

    public void requestandload(String packageName, String applicationId, String secretKey, String devName) {
    }

    public void settextcolor(int color) {
    }

    public void settypeface(Typeface typeface, int style) {
    }
}
