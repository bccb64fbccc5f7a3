/*
 * Turns a held touch into a stream of clicks. ACTION_DOWN clicks at once and posts the repeat
 * runnable after initialMs. The runnable clicks and reposts itself every repeatMs on the main
 * looper until ACTION_UP or ACTION_CANCEL removes it.
 */
package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on touch, then again every repeatMs after initialMs while the finger stays down;
 * the target view is redrawn after each click.
 */
public class RepeatClickListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialMs;
    private final int repeatMs;
    private final View target;
    private final View.OnClickListener clickListener;
    /**
     * Set on each ACTION_DOWN. Every click, including the repeats, passes this view rather than
     * target to the click listener.
     */
    private View touched;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            click();
            // Reposting keeps the chain alive. With initialMs 400 and repeatMs 100, a held finger
            // clicks at 0, 400, 500 and 600 ms, and so on.
            handler.postDelayed(this, repeatMs);
        }
    };

    public RepeatClickListener(int initialMs, int repeatMs, View target, View.OnClickListener clickListener) {
        this.initialMs = initialMs;
        this.repeatMs = repeatMs;
        this.target = target;
        this.clickListener = clickListener;
    }

    private void click() {
        clickListener.onClick(touched);
        if (target != null) target.invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = view;
                // Drops a repeat still pending from an earlier press, so that two chains never run
                // side by side.
                handler.removeCallbacks(repeat);
                click();
                handler.postDelayed(repeat, initialMs);
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
        }
        // Other actions, such as ACTION_MOVE, are not consumed and leave a running repeat
        // untouched.
        return false;
    }
}
