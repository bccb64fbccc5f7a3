/*
 * Starts the diagonal leg of a loop pass when the animation it listens to ends. It places dragView
 * below and left of the frame, then slides watermarkView up and right across it. SlideEndListener
 * then runs a downward vertical leg, and RepeatEndListener resets or returns to the owner's
 * animateScrollUpRight. Each reads this object's fields and writes into the owner's shared addX,
 * addY, xDist and yDist.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import sticker.StickerView;

class SlideLoop implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float startOffsetX;
    final float watermarkWidth;
    final float watermarkHeight;
    final float startOffsetY;
    final float marginX;
    final float marginY;
    final View dragView;
    final StickerView watermarkView;
    final long diagonalDuration;
    final float topOffset;
    final float leftOffset;
    final int paddingY;
    final int paddingX;
    /**
     * verticalDuration, times, reset and both rates are not read here. They are carried for the
     * later legs.
     */
    final long verticalDuration;
    final int times;
    final TranslateAnimation reset;
    final long translateDownRate;
    final long translateUpRate;

    SlideLoop(AddWatermarkVideo owner, float startOffsetX, float watermarkWidth, float watermarkHeight, float startOffsetY, float marginX, float marginY, View dragView, StickerView watermarkView, long diagonalDuration, float topOffset, float leftOffset, int paddingY, int paddingX, long verticalDuration, int times, TranslateAnimation reset, long translateDownRate, long translateUpRate) {
        this.owner = owner;
        this.startOffsetX = startOffsetX;
        this.watermarkWidth = watermarkWidth;
        this.watermarkHeight = watermarkHeight;
        this.startOffsetY = startOffsetY;
        this.marginX = marginX;
        this.marginY = marginY;
        this.dragView = dragView;
        this.watermarkView = watermarkView;
        this.diagonalDuration = diagonalDuration;
        this.topOffset = topOffset;
        this.leftOffset = leftOffset;
        this.paddingY = paddingY;
        this.paddingX = paddingX;
        this.verticalDuration = verticalDuration;
        this.times = times;
        this.reset = reset;
        this.translateDownRate = translateDownRate;
        this.translateUpRate = translateUpRate;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        this.owner.addX = 0.0f - (this.startOffsetX + this.watermarkWidth / 2.0f);
        // The start sits half a watermark below the frame. With frame height 600, watermark height
        // 100 and startOffsetY 30, addY is 600 + 50 - 30 = 620.
        this.owner.addY = this.owner.watermarkFrame.getHeight() + this.watermarkHeight / 2.0f - this.startOffsetY;
        this.owner.xDist = this.owner.watermarkFrame.getWidth() + this.marginX + this.watermarkWidth;
        // A negative yDist moves upward. The same example with marginY 10 gives -710, so the leg
        // ends near y -90, while x travels the frame width plus marginX plus the watermark width.
        this.owner.yDist = -this.owner.watermarkFrame.getHeight() - this.watermarkHeight - this.marginY;
        this.dragView.setX(this.owner.addX);
        this.dragView.setY(this.owner.addY);
        this.watermarkView.clearAnimation();
        // The deltas are pixels.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, this.owner.yDist);
        anim.setDuration(this.diagonalDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setStartOffset(0);
        // Fill-after is off, so the translation is dropped at the end, and SlideEndListener
        // repositions dragView.
        anim.setFillAfter(false);
        anim.setAnimationListener(new SlideEndListener(this));
        this.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
