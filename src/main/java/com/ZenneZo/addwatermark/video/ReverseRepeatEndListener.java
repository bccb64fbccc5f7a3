/*
 * Ends the upward vertical leg of the SlideReverse chain by passing the stored SlideReverse
 * values, including times and offset, to the owner's animateScrollDown. There is no times check,
 * so every end of this leg goes back to the owner.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class ReverseRepeatEndListener implements Animation.AnimationListener {
    final SlideReverseEndListener listener;

    ReverseRepeatEndListener(SlideReverseEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        SlideReverse reverse = listener.reverse;
        reverse.owner.animateScrollDown(reverse.translateDownRate, reverse.translateUpRate, reverse.times, reverse.offset, reverse.startOffsetY, reverse.marginX, reverse.marginY, reverse.startOffsetX, reverse.bottomOffset, reverse.watermarkWidth, reverse.watermarkHeight, reverse.paddingX, reverse.paddingY);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
