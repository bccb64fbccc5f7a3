/*
 * Callback handed a ready Uri, which also inherits the hsv constant.
 */
package image.callbacks;

import android.net.Uri;

public interface UriCallback extends ColorConstants {
    void onUriReady(Uri uri);
}
