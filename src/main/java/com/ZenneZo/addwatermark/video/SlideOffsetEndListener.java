/*
 * Runs the second leg of the offset pass. After the up-left diagonal, it moves dragView to the
 * left side above the top and slides watermarkView straight down, then chains
 * OffsetRepeatEndListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideOffsetEndListener implements Animation.AnimationListener {
    final SlideOffset offset;

    SlideOffsetEndListener(SlideOffset offset) {
        this.offset = offset;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        offset.owner.addX = 0.0f - offset.startOffsetX;
        offset.owner.addY = 0.0f - offset.topOffset;
        // xDist is only stored on the owner. The translation below moves along y alone.
        offset.owner.xDist = 0.0f - offset.startOffsetX;
        // This span subtracts twice paddingY rather than adding it. Frame height 600, marginY 10
        // and paddingY 8 give 594.
        offset.owner.yDist = offset.owner.watermarkFrame.getHeight() + offset.marginY - offset.paddingY * 2;
        offset.dragView.setX(offset.owner.addX + offset.paddingX);
        offset.dragView.setY(offset.owner.addY + offset.paddingY);
        offset.watermarkView.clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, offset.owner.yDist);
        anim.setDuration(offset.verticalDuration);
        anim.setStartOffset(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        anim.setAnimationListener(new OffsetRepeatEndListener(this));
        offset.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
