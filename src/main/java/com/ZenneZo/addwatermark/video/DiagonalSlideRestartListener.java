package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

/**
 * End handler of the last leg, deciding whether the loop replays the prepared animation or
 * rebuilds the sequence.
 */
class DiagonalSlideRestartListener implements Animation.AnimationListener {
    final DiagonalSlideStepListener parent;

    DiagonalSlideRestartListener(DiagonalSlideStepListener s) {
        parent = s;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        DiagonalSlideLoopListener loop = parent.parent;
        int ph = loop.phase;
        if (ph == 1) {
            // Phase 1: reset the position and replay the prepared animation; otherwise restart the whole sequence
            loop.owner.addX = 0.0f - loop.offsetX;
            loop.owner.addY = 0.0f - loop.startY;
            loop.owner.xDist = 0.0f - loop.offsetX;
            loop.owner.yDist = loop.owner.watermarkFrame.getHeight() + loop.marginY;
            loop.targetView.setX(loop.owner.addX);
            loop.targetView.setY(loop.owner.addY);
            loop.animatedView.clearAnimation();
            // restartAnim is the caller's instance and is reused on every pass; its own listener
            // decides what follows.
            loop.animatedView.startAnimation(loop.restartAnim);
        } else {
            // Argument order must match animateScrollUpRight's parameters; every value is passed
            // through unchanged, and this chain keeps no rotation pads (0, 0).
            loop.owner.animateScrollUpRight(
                    loop.startTime, loop.endTime, ph,
                    loop.stepDuration, loop.duration,
                    loop.startX, loop.startY,
                    loop.marginX, loop.marginY,
                    loop.offsetX, loop.offsetY,
                    loop.sizeX, loop.sizeY, 0, 0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
