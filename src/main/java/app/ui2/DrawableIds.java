/*
 * Holds fixed integer drawable identifiers as literal static constants rather than generated
 * resource references.
 */
package app.ui2;

/**
 * Identifiants de ressources drawables
 */
public abstract class DrawableIds
{
    public static final int drawableIcon = 2131231350;
    public static final int drawableBackground= 2131231390;
    public static final int drawableBadge= 2131231391;
    public static final int drawableDivider = 2131231394;
}
