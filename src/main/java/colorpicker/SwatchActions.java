/*
 * Callbacks that ColorSwatchView invokes from its three tappable controls.
 */
package colorpicker;

public interface SwatchActions {

    boolean onSwatchLongClick(int colorValue);
    boolean isValid();
    void onCancel();
}
