/*
 * Closes the vertical leg of the bottom-right to top-left loop by passing every value that
 * ReverseSlideListener captured to owner.animateScrollUp.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class ReverseSlideRestartListener implements Animation.AnimationListener {
    final ReverseSlideStepListener parent;

    ReverseSlideRestartListener(ReverseSlideStepListener s) {
        parent = s;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // loop is the first listener of the chain, reached through the step listener. Its fields
        // are final, so each round passes the same values.
        ReverseSlideListener loop = parent.parent;
        // Always rebuilds the sequence, with no phase-1 replay; the argument order must match
        // animateScrollUp's parameters (no rotation pads here: 0, 0).
        loop.owner.animateScrollUp(
                loop.startTime,
                loop.endTime,
                loop.phase,
                loop.offsetX,
                loop.startY,
                loop.marginX,
                loop.marginY,
                loop.sizeX,
                loop.sizeY,
                loop.startX,
                loop.offsetY, 0, 0);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
