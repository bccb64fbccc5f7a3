/*
 * Runs the second leg after ReverseSlideListener's diagonal. It places the watermark at x -sizeX,
 * startY above the frame's top, and drops it straight down over stepDuration. It then chains
 * ReverseSlideRestartListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class ReverseSlideStepListener implements Animation.AnimationListener {
    final ReverseSlideListener parent;

    ReverseSlideStepListener(ReverseSlideListener s) {
        parent = s;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        parent.owner.addX = 0.0f - parent.sizeX;
        parent.owner.addY = 0.0f - parent.startY;
        parent.owner.xDist = 0.0f - parent.sizeX;
        parent.owner.yDist = parent.owner.watermarkFrame.getHeight() + parent.marginY;
        parent.targetView.setX(parent.owner.addX);
        parent.targetView.setY(parent.owner.addY);
        parent.animatedView.clearAnimation();
        // Only Y moves, so this leg leaves the xDist set above unused. With height 600, marginY 30
        // and startY 50, the watermark travels from y -50 to 580.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parent.owner.yDist);
        ta.setDuration(parent.stepDuration);
        ta.setStartOffset(0L);
        ta.setInterpolator(new LinearInterpolator());
        ta.setFillAfter(false);
        ta.setAnimationListener(new ReverseSlideRestartListener(this));
        parent.animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
