package selectedUris;

/** A colour palette the editor can preset and close. */
public interface PaletteSurface {
    void setCurrentColor(int color);

    void dismiss();
}
