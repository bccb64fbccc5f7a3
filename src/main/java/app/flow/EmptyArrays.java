/*
 * Holds one shared zero-length j1.d_2 array, so callers need not allocate empty ones.
 */
package app.flow;

public abstract class EmptyArrays {
   public static final j1.d_2[] EMPTY = new j1.d_2[0];
}
