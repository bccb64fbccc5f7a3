/*
 * Ends the upward vertical leg of the SlideCycle chain. When times is 1 it moves dragView to minus
 * leftOffset on x and plays the stored reset animation on watermarkView. Otherwise it hands every
 * stored SlideCycle value back to the owner's animateScrollDownRight to start another pass.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class CycleRepeatEndListener implements Animation.AnimationListener {
    final SlideCycleEndListener listener;

    CycleRepeatEndListener(SlideCycleEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        SlideCycle cycle = listener.cycle;
        // A times of exactly 1 ends the chain here. Any other value goes to the owner as it is,
        // because nothing in this class lowers it.
        if (cycle.times == 1) {
            cycle.owner.addX = 0.0f - cycle.leftOffset;
            cycle.owner.addY = cycle.owner.watermarkFrame.getHeight() - cycle.bottomOffset;
            cycle.owner.xDist = 0.0f - cycle.leftOffset;
            cycle.owner.yDist = 0 - cycle.owner.watermarkFrame.getHeight() - cycle.marginY - cycle.paddingY * 2;
            cycle.dragView.setX(cycle.owner.addX + cycle.paddingX);
            cycle.dragView.setY(cycle.owner.addY + cycle.paddingY);
            cycle.watermarkView.clearAnimation();
            cycle.watermarkView.startAnimation(cycle.reset);
        } else {
            cycle.owner.animateScrollDownRight(cycle.translateDownRate, cycle.translateUpRate, cycle.times, cycle.verticalDuration, cycle.diagonalDuration, cycle.startOffsetX, cycle.startOffsetY, cycle.marginX, cycle.marginY, cycle.leftOffset, cycle.bottomOffset, cycle.watermarkWidth, cycle.watermarkHeight, cycle.paddingX, cycle.paddingY);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
