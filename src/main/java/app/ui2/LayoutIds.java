package app.ui2;

/**
 * Identifiants de layouts personnalisés
 */
public abstract class LayoutIds
{
    /**
     * This literal id is used as it is. Nothing checks it against the resources.
     */
    public static final int layoutMain = 2131558440;
}
