package app.ui2;

/**
 * Identifiants de textes dynamiques
 */
public abstract class StringIds
{
    /**
     * This literal id is used as it is. Nothing checks it against the resources.
     */
    public static final int stringAppName = 2131886867;
}
