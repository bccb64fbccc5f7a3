package com.ZenneZo.addwatermark.utility;

import android.net.Uri;

/**
 * A picked image and whether it is ticked in the selection grid.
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
