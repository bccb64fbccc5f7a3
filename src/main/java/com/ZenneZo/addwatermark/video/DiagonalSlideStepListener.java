/*
 * Runs the second leg of the loop that DiagonalSlideLoopListener starts. Once the diagonal ends,
 * it puts the watermark above the frame, startX in from its right edge, and moves it straight down
 * over stepDuration. It then lets DiagonalSlideRestartListener decide how the loop goes on.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class DiagonalSlideStepListener implements Animation.AnimationListener {
    final DiagonalSlideLoopListener parent;

    DiagonalSlideStepListener(DiagonalSlideLoopListener l) {
        parent = l;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        parent.owner.addX = parent.owner.watermarkFrame.getWidth() - parent.startX;
        parent.owner.addY = 0.0f - parent.startY;
        parent.owner.xDist = 0.0f - parent.offsetX;
        parent.owner.yDist = parent.owner.watermarkFrame.getHeight() + parent.marginY;
        parent.targetView.setX(parent.owner.addX);
        parent.targetView.setY(parent.owner.addY);
        parent.animatedView.clearAnimation();
        // Only the Y delta is non-zero, so this leg does not use the xDist set above. With height
        // 600 and marginY 30 the drop is 630 px, from y -startY to 630 - startY.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parent.owner.yDist);
        ta.setDuration(parent.stepDuration);
        ta.setStartOffset(0L);
        ta.setInterpolator(new LinearInterpolator());
        ta.setFillAfter(false);
        ta.setAnimationListener(new DiagonalSlideRestartListener(this));
        parent.animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
