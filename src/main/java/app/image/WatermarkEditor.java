/*
 * Resource ids of the wait message and share chooser title, resolved through a Context before
 * display.
 */
package app.image;

import com.ZenneZo.addwatermark.R;

/**
 * Texts that ImageUtils2.shareMedia2 shows.
 */
public abstract class WatermarkEditor {
    public static final int progressMessage = R.string.please_wait;
    public static final int shareChooserTitle = R.string.share_via;
}
