/*
 * Supplies ColorStyle items by position, and their count.
 */
package app.watermark.editor;

public interface StyleSource {

    ColorStyle getStyle(int position);
    int getStyleCount();
}
