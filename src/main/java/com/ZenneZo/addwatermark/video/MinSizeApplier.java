/*
 * Sets the owning activity's playerView minimum width and height from a MinSizeTask's size array,
 * and does nothing when that array is null.
 */
package com.ZenneZo.addwatermark.video;

class MinSizeApplier implements Runnable {

        final MinSizeTask task;

        MinSizeApplier(MinSizeTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            MinSizeTask sizeTask = this.task;
            int sizes[] = sizeTask.sizes;
            if (sizes != null) {
                // Entry 0 is the width and entry 1 the height.
                float x = sizes[0];
                float y = sizes[1];
                sizeTask.computeTask.owner.playerView.setMinimumWidth((int) (x));
                this.task.computeTask.owner.playerView.setMinimumHeight((int) (y));
            }
        }
    }
