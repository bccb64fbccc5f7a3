/*
 * Closes the vertical leg of the top-right to bottom-left loop by handing every value the first
 * listener captured back to owner.animateScrollDown.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class DiagonalSlideRestartListener2 implements Animation.AnimationListener {
    final DiagonalSlideStepListener2 parent;

    DiagonalSlideRestartListener2(DiagonalSlideStepListener2 s) {
        parent = s;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // The first listener is reached through the step listener, and its fields are final, so
        // each round passes the same captured values.
        DiagonalSlideListener base = parent.parent;
        // Always rebuilds the sequence, whatever the phase; the argument order must match
        // animateScrollDown's parameters (no rotation pads here: 0, 0).
        base.owner.animateScrollDown(
                base.startTime,
                base.endTime,
                base.phase,
                base.offsetX,
                base.offsetY,
                base.marginX,
                base.marginY,
                base.sizeX,
                base.startY,
                base.startX,
                base.sizeY, 0, 0);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
