/*
 * Runs the second leg of the loop pass. After the up-right diagonal, it moves dragView to the
 * right side above the top and slides watermarkView straight down, then chains RepeatEndListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideEndListener implements Animation.AnimationListener {
    final SlideLoop loop;

    SlideEndListener(SlideLoop loop) {
        this.loop = loop;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        loop.owner.addX = loop.owner.watermarkFrame.getWidth() - loop.startOffsetX;
        loop.owner.addY = 0.0f - loop.topOffset;
        // xDist is set to minus leftOffset, but this leg's translation uses 0 for x, so only yDist
        // drives the movement.
        loop.owner.xDist = 0.0f - loop.leftOffset;
        // For the downward span, frame height 600, marginY 10 and paddingY 8 give 626.
        loop.owner.yDist = loop.owner.watermarkFrame.getHeight() + loop.marginY + loop.paddingY * 2;
        loop.dragView.setX(loop.owner.addX - loop.paddingX);
        loop.dragView.setY(loop.owner.addY - loop.paddingY);
        loop.watermarkView.clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, loop.owner.yDist);
        anim.setDuration(loop.verticalDuration);
        anim.setStartOffset(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        anim.setAnimationListener(new RepeatEndListener(this));
        loop.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
