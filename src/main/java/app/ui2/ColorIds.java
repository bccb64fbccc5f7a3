package app.ui2;

/**
 * Identifiants de couleurs
 */
public abstract class ColorIds
{
    /**
     * This literal id is used as it is. Nothing checks it against the resources.
     */
    public static final int colorBackground = 2131099723;
}
