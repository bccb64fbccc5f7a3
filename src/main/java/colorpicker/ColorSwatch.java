/*
 * Sets a swatch's starting color and later replacement colors; ColorSwatchView implements it.
 */
package colorpicker;

public interface ColorSwatch {

    void setInitialColor(int colorValue);
    void setNewColor(int colorValue);
}
