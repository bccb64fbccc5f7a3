/*
 * Runs the second leg of the loop that DiagonalSlideListener starts. It places the watermark at x
 * -sizeX, startY above the frame's bottom, and raises it straight up over stepDuration. It then
 * chains DiagonalSlideRestartListener2, which rebuilds the loop.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class DiagonalSlideStepListener2 implements Animation.AnimationListener {
    final DiagonalSlideListener parent;

    DiagonalSlideStepListener2(DiagonalSlideListener l) {
        parent = l;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        parent.owner.addX = 0.0f - parent.sizeX;
        parent.owner.addY = parent.owner.watermarkFrame.getHeight() - parent.startY;
        parent.owner.xDist = 0.0f - parent.sizeX;
        parent.owner.yDist = 0 - parent.owner.watermarkFrame.getHeight() - parent.marginY;
        parent.targetView.setX(parent.owner.addX);
        parent.targetView.setY(parent.owner.addY);
        parent.animatedView.clearAnimation();
        // Only the vertical delta moves. With height 600, marginY 30 and startY 50, the leg starts
        // at y 550, travels -630 and ends at y -80, above the top edge.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parent.owner.yDist);
        ta.setDuration(parent.stepDuration);
        ta.setStartOffset(0L);
        ta.setInterpolator(new LinearInterpolator());
        ta.setFillAfter(false);
        ta.setAnimationListener(new DiagonalSlideRestartListener2(this));
        parent.animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
