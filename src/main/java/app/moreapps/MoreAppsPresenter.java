/*
 * Builds a panel that shows promoted apps in a carousel. The Builder gathers header, colour,
 * column, title and spacing options; the constructor checks the context and listener, creates a
 * MoreAppsLayout and applies only the options that were actually set. setItems converts AppItem
 * entries into CarouselItems, builds an ItemCarousel with mostly fixed settings, puts its view
 * into the layout and shows it. Clicks reach the caller only through the weakly held Listener.
 */
package app.moreapps;

import admodels.AppItem;

import adviews.MoreAppsLayout;
import adviews.MoreAppsView;

import carousel.ItemCarousel;
import carousel.ScaleFactor;
import carousel.SelectionOptions;

import carouselimage.ImageOptions;

import carouselitem.CarouselItem;

import carouselres.CarouselAnims;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoreAppsPresenter implements MoreAppsContract {
    /**
     * Recreated on every setItems call; it forwards the clicked position to the weakly held
     * Listener.
     */
    private ItemCarousel.OnItemClickListener adListener;
    private ItemCarousel adView;
    /**
     * Never cleared, so each setItems call appends to the items from earlier calls and shows both
     * batches.
     */
    private ArrayList<CarouselItem> items;
    private final WeakReference contextRef;
    private final WeakReference listenerRef;
    /**
     * Starts at 3 and is then overwritten with builder.columns, whose default is also 3.
     */
    private int columnCount;
    private final MoreAppsView view;
    private final int textColor;
    private final String title;
    private final int spacing;


    /**
     * Throws RuntimeException when the context or listener is null, before any view is created.
     */
    private MoreAppsPresenter(Builder builder) {
        this.columnCount = 3;
        this.items = new ArrayList<>();
        if (builder.context == null) {
            throw new RuntimeException("Context can not be null.");
        } else {
            this.contextRef = new WeakReference(builder.context);

            if (builder.listener == null) {
                throw new RuntimeException("MoreAppsPresenterListener can not be null.");
            } else {
                this.listenerRef = new WeakReference(builder.listener);

                // Uses the weak reference while the builder still holds the context strongly, so
                // the reference is non-null here.
                view = new MoreAppsLayout((Context) contextRef.get(), builder.enabled, this);
                // -1 means unset. Because -1 is also the ARGB int for opaque white, white passed
                // to any of these colour setters is ignored and the layout default is kept.
                if (builder.backgroundColor != -1) {
                    view.setBackgroundColor(builder.backgroundColor);
                }

                if (builder.headerText != null) {
                    view.setHeaderText(builder.headerText);
                }

                if (builder.headerBackgroundColor != -1) {
                    view.setHeaderBackgroundColor(builder.headerBackgroundColor);
                }

                if (builder.headerTextColor != -1) {
                    view.setHeaderTextColor(builder.headerTextColor);
                }

                // -1.0F is the unset marker for text size and is compared exactly.
                if (builder.headerTextSize != -1.0F) {
                    view.setHeaderTextSize(builder.headerTextSize);
                }

                // Null or empty asset names are skipped; a name that matches no asset makes
                // Typeface.createFromAsset throw.
                if (builder.headerTypefaceAsset != null && !builder.headerTypefaceAsset.equals("")) {
                    view.setHeaderTextTypeface(Typeface.createFromAsset(((Context) contextRef.get()).getAssets(), builder.headerTypefaceAsset));
                }

                // Always applied; the builder default of 0 is View.VISIBLE.
                view.setHeaderVisibility(builder.headerVisibility);
                this.columnCount = builder.columns;
                textColor = builder.textColor;
                title = builder.adTitle;
                spacing = builder.spacing;
            }
        }
    }

    public static Builder create(Context context, Listener listener) {
        return new Builder(context, listener);
    }

    /**
     * Appends each AppItem as an enabled CarouselItem, then builds a new carousel over the full
     * list and replaces the layout content with it.
     */
    @Override
    public void setItems(List list) {
        // A null list throws NullPointerException, and an element that is not an AppItem throws
        // ClassCastException.
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            AppItem item = (AppItem) iterator.next();
            CarouselItem internalItem = new CarouselItem(item.getIconUrl());
            internalItem.setName(item.getName());
            internalItem.setLink(item.getLink());
            internalItem.setEnabled(true);
            items.add(internalItem);
        }

        // The weak reference is checked on every click, so clicks after the listener is collected
        // are dropped.
        adListener = new ItemCarousel.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (listenerRef != null && listenerRef.get() != null)
                    ((MoreAppsContract.Listener) listenerRef.get()).onItemClicked(position);
            }
        };

        // The context must still be reachable here: this call and SelectionOptions.create read it
        // from the weak reference without a null check.
        Animation animation = AnimationUtils.loadAnimation((Context) contextRef.get(), CarouselAnims.item);
        // Fixed settings: 3 visible items, loading image ad_loading at 30 by 30, badge ad_gift,
        // spacing 2 in each direction, animation on the image only, no auto-scroll. Only the
        // column count comes from the builder.
        SelectionOptions.Builder options = SelectionOptions.create((Context) contextRef.get(), adListener)
                .setColumns(columnCount, new ScaleFactor(1.0F, 1.0F))
                .setVisibleItems(3).setLoadingImage("ad_loading", 30, 30)
                .setBadgeImage("ad_gift")
                .setHorizontalSpacing(2)
                .setVerticalSpacing(2)
                .setAnimation(animation, ImageOptions.AnimationTarget.ONLY_IMAGE)
                .setAutoScroll(false);

        // The builder's text colour is used for both colour arguments, titles wrap to at most
        // three lines, and no indicator is shown.
        adView = options
                .setTextColors(textColor, textColor)
                .setTitle(title)
                .setSpacing(spacing)
                .setGravity(17)
                .setMaxLines(3)
                .setShowIndicator(false).build();

        // Passes the whole accumulated list, then swaps the carousel view into the layout and
        // makes the layout visible.
        adView.setItems(items);
        view.setContent(adView.getView());
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public View getView() {
        return (View) view;
    }

    /**
     * Collects display options; -1 and null mean that the layout default is kept.
     */
    public static class Builder {
        Context context;
        Listener listener;
        boolean enabled = false;
        private String headerText = null;
        private int headerBackgroundColor = -1;
        private int headerTextColor = -1;
        private float headerTextSize = -1;
        private String headerTypefaceAsset = null;
        private int backgroundColor = -1;
        private int headerVisibility = 0;
        private int columns = 3;
        /**
         * -16777216 equals 0xFF000000, which is opaque black as an Android ARGB int.
         */
        private int textColor = -16777216;
        /**
         * Empty unless setTitle is called; it is passed to the carousel as is.
         */
        private String adTitle = "";
        private int spacing = 12;

        private Builder(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public MoreAppsPresenter build() {
            return new MoreAppsPresenter(this);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder setHeaderBackgroundColor(int headerBackgroundColor) {
            this.headerBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder setHeaderText(String headerText) {
            this.headerText = headerText;
            return this;
        }

        public Builder setHeaderTextColor(int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        public Builder setHeaderTextSize(float headerTextSize) {
            this.headerTextSize = headerTextSize;
            return this;
        }

        public Builder setHeaderTextTypeface(String headerTypefaceAsset) {
            this.headerTypefaceAsset = headerTypefaceAsset;
            return this;
        }

        public Builder setHeaderVisibility(int headerVisibility) {
            this.headerVisibility = headerVisibility;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTitle(String title) {
            this.adTitle = title;
            return this;
        }

        public Builder setSpacing(int spacing) {
            this.spacing = spacing;
            return this;
        }
    }


}
