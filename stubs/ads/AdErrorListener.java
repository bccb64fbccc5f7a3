/*
 * Stand-in for the in-house ads library, which is not served: the listener that its errors go to.
 */
package ads;

public interface AdErrorListener {
    void recordException(Throwable e, String message);
}
