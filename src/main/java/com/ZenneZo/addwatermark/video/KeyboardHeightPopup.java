/*
 * Measures the soft keyboard's height with an invisible popup window. The popup is zero pixels
 * wide, spans the screen height and resizes for the input method, so each layout pass of its view
 * compares the visible frame's bottom with the largest bottom seen so far. The difference goes to
 * the listener as the keyboard height. Call show() to attach the popup and removeLayoutListener()
 * to stop the callbacks.
 */
package com.ZenneZo.addwatermark.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener
{
    private View rootView;
    private Activity activity;
    private KeyboardHeightListener heightListener;
    /**
     * Largest visible-frame bottom seen so far. It only grows, and it starts at 0, so the first
     * layout pass sets it and reports a height of 0.
     */
    private int maxBottom;

    public KeyboardHeightPopup(Activity act)
    {
        super(act);
        activity = act;
        rootView = new View(act);
        setContentView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zero width keeps the popup unseen, while its full height still follows the resize that
        // SOFT_INPUT_ADJUST_RESIZE requests.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public KeyboardHeightPopup show()
    {
        if (!isShowing())
        {
            final View parent = activity.getWindow().getDecorView();
            // Posting to the decor view puts off showing the popup until the window can host it.
            // The check skips showing it if the activity starts finishing in the meantime.
            parent.post(new Runnable()
            {
                public void run()
                {
                    if (!activity.isFinishing() && !activity.isDestroyed()) showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                }
            });
        }

        return this;
    }

    public void removeLayoutListener()
    {
        if (rootView != null)
        {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public KeyboardHeightPopup setHeightListener(KeyboardHeightListener listener)
    {
        heightListener = listener;
        return this;
    }


    @Override
    public void onGlobalLayout()
    {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        Log.i("RootView", r.left + " top " + r.top +  " right " + r.right + " bott " + r.bottom);

        if (r.bottom > maxBottom)
            maxBottom = r.bottom;

        // Example: with maxBottom at 2200 and the current bottom at 1400, the keyboard height is
        // 800. With the keyboard hidden the two match and the height is 0.
        int keyboardHeight = maxBottom - r.bottom;

        if (heightListener != null) heightListener.onKeyboardHeightChanged(keyboardHeight);
    }

    public interface KeyboardHeightListener
    {
        void onKeyboardHeightChanged(int height);
    }

}
