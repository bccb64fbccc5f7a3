/*
 * Starts the diagonal leg of an offset pass when the animation it listens to ends. It places
 * dragView below and right of the frame, then slides watermarkView up and left across it.
 * SlideOffsetEndListener then runs a downward vertical leg, and OffsetRepeatEndListener hands
 * everything to the owner's animateScrollUp. The shared state is the owner's addX, addY, xDist and
 * yDist.
 */
package com.ZenneZo.addwatermark.video;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import sticker.StickerView;

class SlideOffset implements Animation.AnimationListener {
    final AddWatermarkVideo owner;
    final float watermarkWidth;
    final float startOffsetX;
    final float watermarkHeight;
    final float startOffsetY;
    final float marginX;
    final float marginY;
    final View dragView;
    final StickerView watermarkView;
    final long diagonalDuration;
    final float topOffset;
    final int paddingY;
    final int paddingX;
    final long verticalDuration;
    final long translateDownRate;
    final long translateUpRate;
    /**
     * times and offset are not read here or in SlideOffsetEndListener. OffsetRepeatEndListener
     * only forwards them to the owner.
     */
    final int times;
    final float offset;

    SlideOffset(AddWatermarkVideo owner, float watermarkWidth, float startOffsetX, float watermarkHeight, float startOffsetY, float marginX, float marginY, View dragView, StickerView watermarkView, long diagonalDuration, float topOffset, int paddingY, int paddingX, long verticalDuration, long translateDownRate, long translateUpRate, int times, float offset) {
        this.owner = owner;
        this.watermarkWidth = watermarkWidth;
        this.startOffsetX = startOffsetX;
        this.watermarkHeight = watermarkHeight;
        this.startOffsetY = startOffsetY;
        this.marginX = marginX;
        this.marginY = marginY;
        this.dragView = dragView;
        this.watermarkView = watermarkView;
        this.diagonalDuration = diagonalDuration;
        this.topOffset = topOffset;
        this.paddingY = paddingY;
        this.paddingX = paddingX;
        this.verticalDuration = verticalDuration;
        this.translateDownRate = translateDownRate;
        this.translateUpRate = translateUpRate;
        this.times = times;
        this.offset = offset;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        // The start puts the centre past the right and bottom edges. With a 1000×600 frame, a
        // 200×100 watermark and start offsets 50 and 30, addX is 1050 and addY is 620.
        owner.addX = owner.watermarkFrame.getWidth() + this.watermarkWidth / 2.0f - this.startOffsetX;
        owner.addY = owner.watermarkFrame.getHeight() + this.watermarkHeight / 2.0f - this.startOffsetY;
        // Both deltas are negative, so the leg moves up and left by the frame plus the margin plus
        // the watermark size. With margins 20 and 10, it ends near -170, -90.
        owner.xDist = 0 - owner.watermarkFrame.getWidth() - this.marginX - this.watermarkWidth;
        owner.yDist = 0 - owner.watermarkFrame.getHeight() - this.marginY - this.watermarkHeight;
        this.dragView.setX(owner.addX);
        this.dragView.setY(owner.addY);
        this.watermarkView.clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.xDist, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, owner.yDist);
        anim.setDuration(this.diagonalDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setStartOffset(0);
        anim.setFillAfter(false);
        anim.setAnimationListener(new SlideOffsetEndListener(this));
        this.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
