/*
 * Holds one fixed style resource id.
 */
package resources.ids;

public abstract class StyleIds {
    public static final int themeStyle = 2131886669;
}
