/*
 * Declares what a media host exposes: loading, picking and showing media by URI and MIME type,
 * setting a picker view, refreshing, clearing and releasing media, and a readiness check.
 */
package app.host;

import android.content.Intent;
import android.view.View;

public interface MediaHost {
        void loadMedia(); void startMediaIntent(Intent intent, int reqCode);
        void pickMedia();
        void setDisplayMediaPickerView(View view);

        void refreshMedia();
        void showMedia(String uri, String mime);
        void clearMedia();
        boolean isMediaReady();
        void releaseMedia();
    }
