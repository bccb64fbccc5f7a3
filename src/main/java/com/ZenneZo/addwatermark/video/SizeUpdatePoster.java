/*
 * Posts a MinSizeApplier wrapping a MinSizeTask built from the given sizes onto relativeFrame, so
 * that work runs later from the view's UI-thread queue.
 */
package com.ZenneZo.addwatermark.video;

class SizeUpdatePoster implements Runnable {
    final AddWatermarkVideo.ComputeSizeTask parent;
    final int[] sizes;

    SizeUpdatePoster(AddWatermarkVideo.ComputeSizeTask t, int[] sizes) {
        this.parent = t;
        this.sizes = sizes;
    }

    @Override
    public void run() {
        parent.owner.relativeFrame.post(new MinSizeApplier(new MinSizeTask(parent, sizes)));
    }
}
