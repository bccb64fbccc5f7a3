/*
 * Stand-in for the in-house media-picker library's selection.ScaleFactor, which is not served:
 * the width and height factors of a grid cell (1,1 is a square).
 */
package selection;

public class ScaleFactor {
    final float width;
    final float height;

    public ScaleFactor(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Height of a cell of the given width. */
    public int heightFor(int cellWidth) {
        return (int) (cellWidth * height / width);
    }
}
