/*
 * Pages a fixed array of drawable resource ids in a ViewPager, one page per id, with each id drawn
 * as the background of a square image. The screen width is read once in the constructor.
 * instantiateItem inflates each page and adds it to the container, and destroyItem removes it. The
 * page view itself is the key object that ViewPager passes back to isViewFromObject and
 * destroyItem.
 */
package com.ZenneZo.addwatermark.adapter;

import android.app.Activity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ImageUtils;

public class CustomAdapter extends PagerAdapter {

    private Activity activity;
    private Integer[] imagesArray;
    /**
     * Screen width in pixels, read once at construction, so a later rotation or resize does not
     * change it.
     */
    float screenWidth;

    public CustomAdapter(Activity activity, Integer[] imagesArray){
        DisplayMetrics dimension = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        screenWidth = dimension.widthPixels;
        this.activity = activity;
        this.imagesArray = imagesArray;
    }


    @Override
    public int getCount() {
        return imagesArray.length;
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == ((View)obj);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View viewItem = inflater.inflate(R.layout.item_pager, container, false);
        ImageView imageView = (ImageView) viewItem.findViewById(R.id.thumbnail_image);


        // Both sides are the screen width minus 160 dp as converted by ImageUtils, so the image is
        // square; for example, a 1080 px width and a converted value of 480 px give 600 px per
        // side.
        imageView.getLayoutParams().width = ((int) screenWidth - new ImageUtils().dpToPx(activity, 160));
        imageView.getLayoutParams().height = ((int) screenWidth - new ImageUtils().dpToPx(activity, 160));
        // The id is set as the background, so the drawable fills the square bounds.
        imageView.setBackgroundResource(imagesArray[position]);

        ((ViewPager) container).addView(viewItem);

        // This view is the key object that isViewFromObject compares against and destroyItem later
        // removes.
        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }
}
