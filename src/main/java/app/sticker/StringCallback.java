/*
 * Callback that reports a chosen sticker as a path, symbol and type.
 */
package app.sticker;

public interface StringCallback {

    void onStickerSelected(String path, String symbol, String stickerType);
}
