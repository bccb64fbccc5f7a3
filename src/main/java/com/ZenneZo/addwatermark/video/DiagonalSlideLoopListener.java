/*
 * When the animation it listens to ends, runs a diagonal leg from below the bottom-left corner of
 * watermarkFrame up and right, past the top-right corner, over duration. DiagonalSlideStepListener
 * then drops the watermark straight down from above the frame. After that,
 * DiagonalSlideRestartListener either replays restartAnim on phase 1 or calls
 * owner.animateScrollUpRight with the values kept here. Each leg overwrites owner.addX, addY,
 * xDist and yDist with its own start and travel.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import sticker.StickerView;

class DiagonalSlideLoopListener implements Animation.AnimationListener {
    final float startX;
    final AddWatermarkVideo owner;
    final float sizeX;
    final float sizeY;
    final float offsetY;
    final float marginX;
    final float marginY;
    final View targetView;
    final StickerView animatedView;
    final long duration;
    final float startY;
    final long stepDuration;
    final int phase;
    final float offsetX;
    /**
     * Only used on phase 1, when DiagonalSlideRestartListener replays it instead of rebuilding the
     * loop.
     */
    final TranslateAnimation restartAnim;
    final long startTime;
    final long endTime;

    DiagonalSlideLoopListener(AddWatermarkVideo owner, float startX, float sizeX, float sizeY, float offsetY, float marginX, float marginY,
                              View targetView, StickerView animatedView, long duration, float startY,
                              float offsetX, long stepDuration, int phase, TranslateAnimation restartAnim, long startTime, long endTime) {
        this.owner = owner;
        this.startX = startX;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.offsetY = offsetY;
        this.marginX = marginX;
        this.marginY = marginY;
        this.targetView = targetView;
        this.animatedView = animatedView;
        this.duration = duration;
        this.startY = startY;
        this.offsetX = offsetX;
        this.stepDuration = stepDuration;
        this.phase = phase;
        this.restartAnim = restartAnim;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // Worked example with a 1000x600 frame, startX 100, sizeX 200, sizeY 80, offsetY 40,
        // marginX 20 and marginY 30: addX is -200, addY is 600, xDist is 1220 and yDist is -710.
        // The leg ends at x 1020, y -110, beyond the top-right edges.
        owner.addX = 0.0f - (startX + sizeX / 2.0f);
        owner.addY = owner.watermarkFrame.getHeight() + sizeY / 2.0f - offsetY;
        owner.xDist = owner.watermarkFrame.getWidth() + marginX + sizeX;
        owner.yDist = -owner.watermarkFrame.getHeight() - sizeY - marginY;
        targetView.setX(owner.addX);
        targetView.setY(owner.addY);
        // Detaches the finished animation, so the new leg starts fresh from the position just set.
        animatedView.clearAnimation();
        // The deltas are offsets in pixels from the position set just above.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.yDist);
        ta.setDuration(duration);
        ta.setInterpolator(new LinearInterpolator());
        ta.setStartOffset(0L);
        ta.setFillAfter(false);
        ta.setAnimationListener(new DiagonalSlideStepListener(this));
        animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
