/*
 * Stand-in for the in-house ads library's AdConfig, which is not served: the colours and fonts a
 * screen asks its native banner to take. No banner is shown here, so nothing reads them.
 */
package ads;

public class AdConfig {
    public static class AdConfigBuilder {
        public int headerTextColor;
        public int bodyTextColor;
        public int backgroundColor;
        public int buttonColor;
        public String boldFontFile;
        public String regularFontFile;
    }
}
