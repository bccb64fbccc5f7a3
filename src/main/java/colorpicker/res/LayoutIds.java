/*
 * Holds three fixed integer layout ids as static constants; the class is abstract, so it cannot be
 * instantiated directly.
 */
package colorpicker.res;

public abstract class LayoutIds {

    public static final int layoutPickerItem = 2131558442;
    public static final int layoutPickerPreset = 2131558541;
    public static final int layoutPickerStyle = 2131558574;
}
