/*
 * Holds one preset color and its selection flag; the color is fixed at construction, and only the
 * flag can change afterwards.
 */
package app.watermark.editor;

public class ColorEntry {

    private int color;
    private boolean selected;

    public ColorEntry(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
