/*
 * Stand-in for the in-house ads library's BannerAd, which is not served: the banner a screen
 * shows; here it stays empty, so there is nothing to pause, resume or remove.
 */
package ads;

public class BannerAd {
    public void remove() {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
