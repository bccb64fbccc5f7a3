/*
 * Stand-in for the ads library's ClickListener, which is not served: what a screen does once the
 * interstitial shown before sharing is over (AdManager.showInterstitial calls it back).
 */
package listeners;

public interface ClickListener {
    void openShareScreen();
}
