/*
 * When the animation it listens to ends, runs a diagonal leg from near the bottom-right corner of
 * watermarkFrame up and left, past the top-left corner, over duration. ReverseSlideStepListener
 * then drops the watermark straight down over stepDuration, and ReverseSlideRestartListener passes
 * the stored values to owner.animateScrollUp. Each leg overwrites owner.addX, addY, xDist and
 * yDist with its own start and travel.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import sticker.StickerView;

class ReverseSlideListener implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float startX;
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
    final long startTime;
    final long endTime;
    final int phase;
    final float offsetX;

    ReverseSlideListener(AddWatermarkVideo owner, float startX, float sizeX, float offsetY, float sizeY, float marginX, float marginY,
                         View targetView, StickerView animatedView, long duration, float startY, long stepDuration,
                         long startTime, long endTime, int phase, float offsetX) {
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
        this.startTime = startTime;
        this.endTime = endTime;
        this.phase = phase;
        this.offsetX = offsetX;
    }

    @Override
    public void onAnimationStart(Animation a) {
    }

    @Override
    public void onAnimationEnd(Animation a) {
        // startX and offsetY are halved into the start position and added in full to the travel.
        // Worked example with a 1000x600 frame, startX 100, sizeX 200, offsetY 40, sizeY 80,
        // marginX 20 and marginY 30: addX is 850, addY is 540, xDist is -1120 and yDist is -670,
        // so the leg ends at x -270, y -130.
        owner.addX = owner.watermarkFrame.getWidth() + startX / 2.0f - sizeX;
        owner.addY = owner.watermarkFrame.getHeight() + offsetY / 2.0f - sizeY;
        owner.xDist = 0 - owner.watermarkFrame.getWidth() - marginX - startX;
        owner.yDist = 0 - owner.watermarkFrame.getHeight() - marginY - offsetY;
        targetView.setX(owner.addX);
        targetView.setY(owner.addY);
        // Detaches the finished animation before the next leg is attached.
        animatedView.clearAnimation();
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.yDist);
        ta.setDuration(duration);
        ta.setInterpolator(new LinearInterpolator());
        ta.setStartOffset(0L);
        ta.setFillAfter(false);
        ta.setAnimationListener(new ReverseSlideStepListener(this));
        animatedView.startAnimation(ta);
    }

    @Override
    public void onAnimationRepeat(Animation a) {
    }
}
