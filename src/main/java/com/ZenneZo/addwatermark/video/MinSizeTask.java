/*
 * Carries a computed size array and, when run, posts a MinSizeApplier through the owner's
 * relativeFrame, which then sets playerView's minimum size.
 */
package com.ZenneZo.addwatermark.video;

class MinSizeTask implements Runnable {

        final AddWatermarkVideo.ComputeSizeTask computeTask;
        final int[] sizes;

        MinSizeTask(AddWatermarkVideo.ComputeSizeTask task, int[] sizes) {
            this.computeTask = task;
            this.sizes = sizes;
        }

        @Override
        public void run() {
            AddWatermarkVideo activity = computeTask.owner;
            activity.relativeFrame.post(new MinSizeApplier(this));
        }
    }
