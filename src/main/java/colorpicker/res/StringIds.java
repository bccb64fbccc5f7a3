/*
 * Holds three fixed integer string ids as static constants.
 */
package colorpicker.res;

public abstract class StringIds {

    public static final int stringHint = 2131886427;
    public static final int stringSubtitle = 2131886126;
    public static final int stringTitle = 2131886117;
}
