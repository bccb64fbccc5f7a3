/*
 * Callback contract that receives progress updates as a single integer.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.video;

public interface GetVideoProgress {
    public void reportProgress(int progress);
}
