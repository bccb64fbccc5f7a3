/*
 * Adapts one folder's list of image Uris to a grid. Each cell is a square ImageView that Glide
 * fills from the Uri. A cell is faded when the picking activity held in GalleryFragment.mActivity
 * reports that it already contains that image. Positions double as item ids.
 */
package com.ZenneZo.addwatermark.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The images of one folder as a grid of square cells; an image the picker already holds is shown
 * faded.
 */
public class ImageGalleryAdapter extends BaseAdapter {
    private final Context context;
    private final List<Uri> images;

    public ImageGalleryAdapter(Context context, List<Uri> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Uri getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so its size and scale type are set only when a cell is
        // first created.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A third of the grid's width at creation time. A 1080px-wide grid gives 360px square
            // cells, and recycled cells keep that size.
            int side = parent.getWidth() / 3;
            cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
        }
        Uri uri = images.get(position);
        // With no activity set, no image counts as picked and none is faded.
        boolean picked = GalleryFragment.mActivity != null && GalleryFragment.mActivity.containsImage(uri);
        cell.setAlpha(picked ? 0.4f : 1f);
        // Glide ties the load to the cell, so a recycled cell's earlier request gives way to this
        // one.
        Glide.with(context).load(uri).into(cell);
        return cell;
    }
}
