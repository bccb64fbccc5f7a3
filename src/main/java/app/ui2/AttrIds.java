/*
 * Groups fixed integer attribute identifiers as static constants in an abstract class that cannot
 * be instantiated directly.
 */
package app.ui2;

/**
 * Identifiants d'attributes
 */
public abstract class AttrIds
{
    public static final int attrStyle            = 2130772024;
    public static final int attrColorPrimary     = 2130772031;
    public static final int attrColorAccent      = 2130772032;
    public static final int attrShape            = 2130772033;
}
