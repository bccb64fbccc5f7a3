/*
 * Receives the layout position of a tapped ColorSwatchViewHolder.
 */
package app.watermark.editor;

public interface PositionClickListener {

    void onItemClick(int position);
}
