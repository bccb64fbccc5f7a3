/*
 * Runs the second leg of the reverse pass. After the down-left diagonal, it moves dragView to the
 * left side near the bottom and slides watermarkView straight up, then chains
 * ReverseRepeatEndListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideReverseEndListener implements Animation.AnimationListener {
    final SlideReverse reverse;

    SlideReverseEndListener(SlideReverse reverse) {
        this.reverse = reverse;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        reverse.owner.addX = 0.0f - reverse.startOffsetX;
        reverse.owner.addY = reverse.owner.watermarkFrame.getHeight() - reverse.bottomOffset;
        reverse.owner.xDist = 0.0f - reverse.startOffsetX;
        // The upward span adds twice paddingY. Frame height 600, marginY 10 and paddingY 8 give
        // -626.
        reverse.owner.yDist = -reverse.owner.watermarkFrame.getHeight() - reverse.marginY - reverse.paddingY * 2;
        // dragView is placed paddingX to the right of addX and paddingY below addY.
        reverse.dragView.setX(reverse.owner.addX + reverse.paddingX);
        reverse.dragView.setY(reverse.owner.addY + reverse.paddingY);
        reverse.watermarkView.clearAnimation();
        // Only the y delta is non-zero, so the xDist set above does not move this leg.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, reverse.owner.yDist);
        anim.setDuration(reverse.verticalDuration);
        anim.setStartOffset(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        anim.setAnimationListener(new ReverseRepeatEndListener(this));
        reverse.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
