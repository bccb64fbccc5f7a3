/*
 * Runs the second leg after SlideCycleListener's diagonal. It places the watermark startX in from
 * the frame's right edge and startY above its bottom, and raises it straight up over stepDuration.
 * It then chains SlideCycleRestartListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideCycleStepListener implements Animation.AnimationListener {
    final SlideCycleListener parent;

    SlideCycleStepListener(SlideCycleListener l) {
        parent = l;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // xDist keeps the value the diagonal leg set; only the vertical delta is animated,
        // upward by frame height plus marginY.
        parent.owner.addX = parent.owner.watermarkFrame.getWidth() - parent.startX;
        parent.owner.addY = parent.owner.watermarkFrame.getHeight() - parent.startY;
        parent.owner.yDist = 0 - parent.owner.watermarkFrame.getHeight() - parent.marginY;
        parent.targetView.setX(parent.owner.addX);
        parent.targetView.setY(parent.owner.addY);
        parent.animatedView.clearAnimation();
        // With height 600, marginY 30 and startY 50, the leg starts at y 550, travels -630 and
        // ends at y -80, above the top edge.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, parent.owner.yDist);
        ta.setDuration(parent.stepDuration);
        ta.setStartOffset(0L);
        ta.setInterpolator(new LinearInterpolator());
        ta.setFillAfter(false);
        // The restart listener reads phase from SlideCycleListener to choose between replaying
        // restartAnim and rebuilding the loop.
        ta.setAnimationListener(new SlideCycleRestartListener(this));
        parent.animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
