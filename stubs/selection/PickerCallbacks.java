/*
 * Stand-in for the in-house media-picker library's selection.PickerCallbacks, which is not served:
 * the callback told when the picker refuses a tap on a video over the duration limit.
 */
package selection;

public final class PickerCallbacks {
    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }
}
