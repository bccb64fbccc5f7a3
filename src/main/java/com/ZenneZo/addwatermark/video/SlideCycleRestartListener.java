package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

/**
 * End handler of the last leg of the top-left loop.
 */
class SlideCycleRestartListener implements Animation.AnimationListener {
    final SlideCycleStepListener parent;

    SlideCycleRestartListener(SlideCycleStepListener p) {
        parent = p;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        SlideCycleListener loop = parent.parent;
        int ph = loop.phase;
        if (ph == 1) {
            // Phase 1: reset the position and replay the prepared animation; otherwise restart the whole sequence
            loop.owner.addX = 0.0f - loop.offsetX;
            loop.owner.addY = loop.owner.watermarkFrame.getHeight() - loop.startY;
            loop.owner.xDist = 0.0f - loop.offsetX;
            loop.owner.yDist = 0 - loop.owner.watermarkFrame.getHeight() - loop.marginY;
            loop.targetView.setX(loop.owner.addX);
            loop.targetView.setY(loop.owner.addY);
            loop.animatedView.clearAnimation();
            // Replays the caller's shared restartAnim from the reset position; its own listener
            // decides what follows.
            loop.animatedView.startAnimation(loop.restartAnim);
        } else {
            // Unlike the bottom-left loop, offsetY is passed before startY here; keep this order
            // aligned with animateScrollDownRight's parameters (no rotation pads here: 0, 0).
            loop.owner.animateScrollDownRight(
                    loop.startTime, loop.endTime, ph,
                    loop.stepDuration, loop.duration,
                    loop.startX, loop.offsetY,
                    loop.marginX, loop.marginY,
                    loop.offsetX, loop.startY,
                    loop.sizeX, loop.sizeY, 0, 0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
