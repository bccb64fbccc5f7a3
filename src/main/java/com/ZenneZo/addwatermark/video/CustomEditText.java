/*
 * An EditText that reports the back key to an optional listener before the soft keyboard consumes
 * it, so the screen can react when the keyboard is dismissed.
 */
package com.ZenneZo.addwatermark.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {

    private OnBackKeyListener listener = null;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText setBackKeyListener(OnBackKeyListener listener){
        this.listener
                = listener;
        return this;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires only on key release, so one press calls the listener once. Returning false lets
        // the IME and the view still handle back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Log.i("ActionListener","CustomBack");
            if (listener!=null){
                listener.onBackKey();
            }
        }
        return false;
    }

    public interface OnBackKeyListener{
        void onBackKey();
    }
}
