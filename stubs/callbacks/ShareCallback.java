/*
 * Stand-in for the in-house ads library's ShareCallback, which is not served: what the screen
 * does once the interstitial before sharing is over.
 */
package callbacks;

public interface ShareCallback {
    void shareImage();
}
