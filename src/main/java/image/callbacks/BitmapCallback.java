/*
 * Callback handed a ready Bitmap, which also inherits the hsv constant.
 */
package image.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback extends ColorConstants {
    void onBitmapReady(Bitmap bitmap);
}
