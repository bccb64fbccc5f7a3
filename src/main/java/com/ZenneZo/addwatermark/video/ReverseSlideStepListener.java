package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Second leg of the bottom-right loop: a vertical slide down just left of the frame.
 */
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
        // Starts sizeX left of the frame and startY above it, then moves down by frame height plus
        // marginY over stepDuration.
        parent.owner.animX = 0.0f - parent.sizeX;
        parent.owner.animY = 0.0f - parent.startY;
        parent.owner.animDeltaX = 0.0f - parent.sizeX;
        parent.owner.animDeltaY = parent.owner.textIconFrame.getHeight() + parent.marginY;
        parent.targetView.setX(parent.owner.animX);
        parent.targetView.setY(parent.owner.animY);
        parent.animatedView.clearAnimation();
        TranslateAnimation ta = new TranslateAnimation(0, 0.0f, 0, 0.0f, 0, 0.0f, 0, parent.owner.animDeltaY);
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
