package com.ZenneZo.addwatermark.utility;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    /**
     * Lower bound for the page scale. At this scale the alpha formula below gives 0.5.
     */
    public static final float DEFAULT_MIN_SCALE = 0.85f;
    @Override
    public void transformPage(View page, float position) {

        if (position >= -1 || position <= 1 ) {
            // Modify the default slide transition to shrink the page as well

            final float height = page.getHeight();
            // Shrinks with distance from the centre, with a floor of 0.85. Position 0.1 gives
            // scale 0.9 and alpha about 0.67. Position 0.5 or more gives 0.85 and alpha 0.5.
            final float scaleFactor = Math.max(DEFAULT_MIN_SCALE, 1 - Math.abs(position));
            final float vertMargin = height * (1 - scaleFactor) / 2;
            final float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;
            page.setPivotY(0.5f * height);
            if (position < 0) {
                // Shifts the page toward the centre to make up for the shrink. With width 1000,
                // height 2000 and scale 0.9, horzMargin is 50, vertMargin is 100, and the
                // translation is 0.
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page between 0.5 and 1 along with its scale
            page.setAlpha((scaleFactor - DEFAULT_MIN_SCALE) / (1 - DEFAULT_MIN_SCALE) * 0.5f + 0.5f);
        }

    }
}
