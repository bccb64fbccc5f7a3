package com.ZenneZo.addwatermark.utility;

import android.net.Uri;

/**
 * One row of a grouped media list: a file (its Uri) in the group named title, or, with a null Uri,
 * the group's header. count is the number of files in the group.
 */
public class MediaEntry {
    private final Uri uri;
    private final String title;
    private final int count;

    public MediaEntry(Uri uri, String title, int count) {
        this.uri = uri;
        this.title = title;
        this.count = count;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }
}
