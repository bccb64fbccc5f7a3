/*
 * Ends the downward vertical leg of the SlideLoop chain. When times is 1 it moves dragView to the
 * top-left, at minus leftOffset and minus topOffset, and plays the stored reset animation.
 * Otherwise it passes the stored SlideLoop values to the owner's animateScrollUpRight.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class RepeatEndListener implements Animation.AnimationListener {
    final SlideEndListener listener;

    RepeatEndListener(SlideEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        SlideLoop loop = this.listener.loop;
        if (loop.times == 1) {
            loop.owner.addX = 0.0f - loop.leftOffset;
            loop.owner.addY = 0.0f - loop.topOffset;
            loop.owner.xDist = 0.0f - loop.leftOffset;
            // The yDist stored here is the same downward span the vertical leg just used: frame
            // height plus marginY plus twice paddingY. It is saved on the owner next to the new
            // addX and addY.
            loop.owner.yDist = loop.owner.watermarkFrame.getHeight() + loop.marginY + loop.paddingY * 2;
            loop.dragView.setX(loop.owner.addX + loop.paddingX);
            loop.dragView.setY(loop.owner.addY - loop.paddingY);
            loop.watermarkView.clearAnimation();
            loop.watermarkView.startAnimation(loop.reset);
        } else {
            loop.owner.animateScrollUpRight(loop.translateDownRate, loop.translateUpRate, loop.times, loop.verticalDuration, loop.diagonalDuration, loop.startOffsetX, loop.topOffset, loop.marginX, loop.marginY, loop.leftOffset, loop.startOffsetY, loop.watermarkWidth, loop.watermarkHeight, loop.paddingX, loop.paddingY);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
