/*
 * Supplies the row count and the StyleItem at each position to ColorListAdapter.
 */
package app.watermark.editor;

public interface ColorListSource {
    int getItemCount();
    StyleItem getPreset(int position);
}
