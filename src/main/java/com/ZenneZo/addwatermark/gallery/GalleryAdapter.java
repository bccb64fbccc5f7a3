package com.ZenneZo.addwatermark.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The list of folders of the older pickers: one row a folder, its name and how many items it
 * holds. An item is the folder's list of Uris, in the map's order.
 */
public class GalleryAdapter extends BaseAdapter {
    private final Context context;
    private final Map<String, List<Uri>> folders;
    private final List<String> names;

    public GalleryAdapter(Context context, Map<String, List<Uri>> folders) {
        this.context = context;
        this.folders = folders;
        this.names = new ArrayList<>(folders.keySet());
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(names.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(names.get(position) + " (" + folders.get(names.get(position)).size() + ")");
        return row;
    }
}
