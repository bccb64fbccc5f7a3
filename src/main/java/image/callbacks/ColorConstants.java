/*
 * Holds one shared hsv array. As an interface field it is static and final, but its three elements
 * can still be changed.
 */
package image.callbacks;

public interface ColorConstants {
    float[] hsv = {0, 0, 1};
}
