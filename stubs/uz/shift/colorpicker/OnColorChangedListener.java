/* Stand-in for ShiftColorPicker's OnColorChangedListener (not served): told the colour a tap selects. */
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
