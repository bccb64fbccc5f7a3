/*
 * Stand-in for the in-house ads library's MoreAppsAd, which is not served: the look of the
 * "more apps" panel. No panel is shown here.
 */
package ads;

public class MoreAppsAd {
    public static class Config {
        public int textColor;
        public int backgroundColor;
        public int themeColor;
        public int overlayColor;
        public String boldFontName;
        public String regularFontName;
    }
}
