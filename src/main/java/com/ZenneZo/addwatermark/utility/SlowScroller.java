package com.ZenneZo.addwatermark.utility;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A pager's scroller that takes its time: every scroll runs for a second, whatever duration the
 * pager asks for.
 */
public class SlowScroller extends Scroller {
    private static final int DURATION = 1000;

    public SlowScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
