/*
 * Ends the vertical leg of the SlideOffset chain by passing every stored SlideOffset value,
 * including times and offset, to the owner's animateScrollUp. There is no times check here, so
 * each end of this leg goes back to the owner.
 */
package com.ZenneZo.addwatermark.video;

import android.view.animation.Animation;

class OffsetRepeatEndListener implements Animation.AnimationListener {
    final SlideOffsetEndListener listener;

    OffsetRepeatEndListener(SlideOffsetEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation){
    }

    @Override
    public void onAnimationEnd(Animation animation){
        SlideOffset offset = listener.offset;
        offset.owner.animateScrollUp(offset.translateDownRate, offset.translateUpRate, offset.times, offset.offset, offset.topOffset, offset.marginX, offset.marginY, offset.startOffsetX, offset.startOffsetY, offset.watermarkWidth, offset.watermarkHeight, offset.paddingX, offset.paddingY);
    }

    @Override
    public void onAnimationRepeat(Animation animation){
    }
}
