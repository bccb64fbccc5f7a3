/*
 * Turns a press-and-hold on a view into repeating callbacks. Pressing starts a handler loop that
 * adds step to a counter every intervalMs and reports it; lifting or cancelling removes the
 * pending run and ends the sequence.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class RepeatTouchListener implements View.OnTouchListener {

    /**
     * Held weakly, so once the listener is collected every callback is skipped and the loop stops
     * rescheduling itself.
     */
    WeakReference listenerRef;

    int intervalMs;
    int value = 0;
    int step;

    /**
     * Posts to the looper of the thread that constructs this listener.
     */
    final Handler handler = new Handler(Looper.myLooper());

    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            value += step;

            if (listenerRef != null && listenerRef.get() != null) {
                ((RepeatListener) listenerRef.get()).onRepeat(value);
                // Rescheduling happens only while the listener is still alive.
                handler.postDelayed(repeatRunnable, intervalMs);
            }
        }
    };

    public RepeatTouchListener(RepeatListener repeatListener, int intervalMs, int step) {
        this.listenerRef = new WeakReference(repeatListener);
        this.intervalMs = intervalMs;
        this.step = step;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (listenerRef != null && listenerRef.get() != null) {
                    ((RepeatListener) listenerRef.get()).onRepeatStart();
                }

                // The first run adds step before reporting, so with step 2 the values reported are
                // 3, 5, 7 and so on.
                value = 1;
                handler.post(repeatRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the pending run stops the loop even if it is mid-sequence.
                handler.removeCallbacks(repeatRunnable);

                if (listenerRef != null && listenerRef.get() != null) {
                    ((RepeatListener) listenerRef.get()).onRepeatEnd();
                }

                break;
        }
        // Every event is consumed, including moves and extra pointers.
        return true;
    }
}
