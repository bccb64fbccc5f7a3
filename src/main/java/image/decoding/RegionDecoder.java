/*
 * Decodes rectangles of an image at a given sample size. readSize returns the image's dimensions,
 * and isReady and recycle report and end its usable state.
 */
package image.decoding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface RegionDecoder {
    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    Point readSize(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    void recycle();
}
