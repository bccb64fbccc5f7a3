/*
 * A FrameLayout that passes each layout pass, with its bounds and changed flag, to an optional
 * listener.
 */
package com.ZenneZo.addwatermark.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

    private OnLayoutListener listener = null;

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout setLayoutListener(OnLayoutListener listener){
        this.listener
                = listener;
        return this;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first, so the listener sees their final positions. It is called on
        // every pass, even when changed is false.
        super.onLayout(changed, left, top, right, bottom);
        if (listener!=null){
            listener.onLayoutChanged(changed,left,top,right,bottom);
        };
    }

    public interface OnLayoutListener{
        void onLayoutChanged(boolean changed,int left,int top, int right, int bottom);
    }
}
