/*
 * Starts the diagonal leg of a cycle pass when the animation it listens to ends. It places
 * dragView above and left of the frame, then slides watermarkView down and right across it.
 * SlideCycleEndListener then runs an upward vertical leg, and CycleRepeatEndListener either resets
 * or returns to the owner. Each of these reads this object's fields and writes positions into the
 * owner's shared addX, addY, xDist and yDist.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import sticker.StickerView;

class SlideCycle implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float startOffsetX;
    final float watermarkWidth;
    final float startOffsetY;
    final float watermarkHeight;
    final float marginX;
    final float marginY;
    final View dragView;
    final StickerView watermarkView;
    final long diagonalDuration;
    final float bottomOffset;
    final int paddingY;
    final int paddingX;
    /**
     * verticalDuration, times, reset and the two rates are not read in this class. They are
     * carried for the later legs and for the owner's animateScrollDownRight.
     */
    final long verticalDuration;
    final int times;
    final float leftOffset;
    final TranslateAnimation reset;
    final long translateDownRate;
    final long translateUpRate;

    SlideCycle(AddWatermarkVideo owner, float startOffsetX, float watermarkWidth, float startOffsetY, float watermarkHeight, float marginX, float marginY, View dragView, StickerView watermarkView, long diagonalDuration, float bottomOffset, int paddingY, int paddingX, long verticalDuration, int times, float leftOffset, TranslateAnimation reset, long translateDownRate, long translateUpRate) {
        this.owner = owner;
        this.startOffsetX = startOffsetX;
        this.watermarkWidth = watermarkWidth;
        this.startOffsetY = startOffsetY;
        this.watermarkHeight = watermarkHeight;
        this.marginX = marginX;
        this.marginY = marginY;
        this.dragView = dragView;
        this.watermarkView = watermarkView;
        this.diagonalDuration = diagonalDuration;
        this.bottomOffset = bottomOffset;
        this.paddingY = paddingY;
        this.paddingX = paddingX;
        this.verticalDuration = verticalDuration;
        this.times = times;
        this.leftOffset = leftOffset;
        this.reset = reset;
        this.translateDownRate = translateDownRate;
        this.translateUpRate = translateUpRate;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        // The start point puts the watermark's centre at minus startOffsetX and minus
        // startOffsetY. For example, with a 1000×600 frame, a 200×100 watermark, startOffsetX 50
        // and startOffsetY 30, addX is -150 and addY is -80.
        owner.addX = 0.0f - (this.startOffsetX + this.watermarkWidth / 2.0f);
        owner.addY = 0.0f - (this.startOffsetY + this.watermarkHeight / 2.0f);
        // The travel covers the frame plus the margin plus one watermark size. The same example
        // with marginX 20 and marginY 10 gives xDist 1220 and yDist 710, so the leg ends near
        // 1070, 630, past the far corner.
        owner.xDist = owner.watermarkFrame.getWidth() + this.marginX + this.watermarkWidth;
        owner.yDist = owner.watermarkFrame.getHeight() + this.marginY + this.watermarkHeight;
        this.dragView.setX(owner.addX);
        this.dragView.setY(owner.addY);
        this.watermarkView.clearAnimation();
        // The linear interpolator keeps the speed constant over diagonalDuration.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.yDist);
        anim.setDuration(this.diagonalDuration);
        anim.setStartOffset(0);
        anim.setInterpolator(new LinearInterpolator());
        // Fill-after is off, so the translation is not kept once the leg ends.
        // SlideCycleEndListener moves dragView itself instead.
        anim.setFillAfter(false);
        anim.setAnimationListener(new SlideCycleEndListener(this));
        this.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
