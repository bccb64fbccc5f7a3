/*
 * Runs the second leg of the cycle pass. Once the diagonal ends, it moves dragView to the
 * right-hand side near the bottom and slides watermarkView straight up, then chains
 * CycleRepeatEndListener.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class SlideCycleEndListener implements Animation.AnimationListener {
    final SlideCycle cycle;

    SlideCycleEndListener(SlideCycle cycle) {
        this.cycle = cycle;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        cycle.owner.addX = cycle.owner.watermarkFrame.getWidth() - cycle.startOffsetX;
        cycle.owner.addY = cycle.owner.watermarkFrame.getHeight() - cycle.bottomOffset;
        // dragView starts paddingY below addY, and the upward span adds twice paddingY. With frame
        // height 600, marginY 10 and paddingY 8, yDist is -626.
        cycle.owner.yDist = 0 - cycle.owner.watermarkFrame.getHeight() - cycle.marginY - cycle.paddingY * 2;
        cycle.dragView.setX(cycle.owner.addX - cycle.paddingX);
        cycle.dragView.setY(cycle.owner.addY + cycle.paddingY);
        cycle.watermarkView.clearAnimation();
        // Both x values are 0, so this leg moves only vertically. xDist is left as the diagonal
        // set it.
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, cycle.owner.yDist);
        anim.setDuration(cycle.verticalDuration);
        anim.setStartOffset(0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(false);
        anim.setAnimationListener(new CycleRepeatEndListener(this));
        cycle.watermarkView.startAnimation(anim);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
