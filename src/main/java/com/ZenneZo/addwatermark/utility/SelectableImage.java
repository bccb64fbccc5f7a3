package com.ZenneZo.addwatermark.utility;

import android.net.Uri;

/**
 * An image of a pick and whether it is currently selected.
 */
public class SelectableImage {
    private final Uri uri;
    private boolean selected;

    public SelectableImage(Uri uri, boolean selected) {
        this.uri = uri;
        this.selected = selected;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
