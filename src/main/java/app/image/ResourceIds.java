/*
 * Exposes one integer resource identifier, fixed once by the static initializer.
 */
package app.image;

abstract public class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131558634;
    }
}
