/*
 * Receives the StyleItem of a tapped ColorListViewHolder row.
 */
package app.watermark.editor;

public interface ColorSelectionListener {
    void onColorSelected(StyleItem item);
}
