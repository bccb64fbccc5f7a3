/*
 * View side of the picker, implemented by the Activity: it receives the adapter, limit-reached
 * notices and the updated selected count.
 */
package app.picker;

import adapters.ImageAdapter;

public interface ImagePickerView {
    void setAdapter(ImageAdapter adapter);

    void showLimitReached();

    void updateSelectedCount(int count);
}
