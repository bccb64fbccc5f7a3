/*
 * Presenter contract for the image picker: load candidate URIs with a selection limit and a
 * template id, proceed with the chosen images, and release resources on destroy.
 */
package app.picker;

import android.net.Uri;

import java.util.ArrayList;

public interface ImagePickerContract {
    void setImages(ArrayList<Uri> images, int maxSelectionCount, int templateId);

    void proceed();

    void onDestroy();
}
