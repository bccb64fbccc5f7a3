/*
 * Holds one fixed integer attribute id as a static constant.
 */
package colorpicker.res;

public abstract class AttrIds {

    public static final int swatchSizeAttr = 2130772019;
}
