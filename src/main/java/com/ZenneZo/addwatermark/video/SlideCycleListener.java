/*
 * When the animation it listens to ends, runs a diagonal leg from above the top-left corner of
 * watermarkFrame down and right, past the bottom-right corner, over duration.
 * SlideCycleStepListener then raises the watermark straight up near the right edge. After that,
 * SlideCycleRestartListener either replays restartAnim on phase 1 or calls
 * owner.animateScrollDownRight with the values kept here. Each leg overwrites owner.addX, addY,
 * xDist and yDist with its own start and travel.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import sticker.StickerView;

class SlideCycleListener implements Animation.AnimationListener {
    final float startX;
    final AddWatermarkVideo owner;
    final float sizeX;
    final float offsetY;
    final float sizeY;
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
     * Used only on phase 1, when SlideCycleRestartListener replays it instead of rebuilding the
     * loop.
     */
    final TranslateAnimation restartAnim;
    final long startTime;
    final long endTime;

    SlideCycleListener(AddWatermarkVideo owner, float startX, float sizeX, float offsetY, float sizeY, float marginX, float marginY,
                       View targetView, StickerView animatedView, long duration, float startY, long stepDuration,
                       int phase, float offsetX, TranslateAnimation restartAnim, long startTime, long endTime) {
        this.owner = owner;
        this.startX = startX;
        this.sizeX = sizeX;
        this.offsetY = offsetY;
        this.sizeY = sizeY;
        this.marginX = marginX;
        this.marginY = marginY;
        this.targetView = targetView;
        this.animatedView = animatedView;
        this.duration = duration;
        this.startY = startY;
        this.stepDuration = stepDuration;
        this.phase = phase;
        this.offsetX = offsetX;
        this.restartAnim = restartAnim;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // Worked example with a 1000x600 frame, startX 100, sizeX 200, offsetY 40, sizeY 80,
        // marginX 20 and marginY 30: addX is -200, addY is -80, xDist is 1220 and yDist is 710.
        // The leg ends at x 1020, y 630.
        owner.addX = 0.0f - (startX + sizeX / 2.0f);
        owner.addY = 0.0f - (offsetY + sizeY / 2.0f);
        owner.xDist = owner.watermarkFrame.getWidth() + marginX + sizeX;
        owner.yDist = owner.watermarkFrame.getHeight() + marginY + sizeY;
        targetView.setX(owner.addX);
        targetView.setY(owner.addY);
        animatedView.clearAnimation();
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.yDist);
        ta.setDuration(duration);
        ta.setStartOffset(0L);
        ta.setInterpolator(new LinearInterpolator());
        // Without fill-after, the view returns to its own X and Y when the leg ends, and the next
        // listener then sets that position itself.
        ta.setFillAfter(false);
        ta.setAnimationListener(new SlideCycleStepListener(this));
        animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
