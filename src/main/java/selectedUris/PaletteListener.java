package selectedUris;

/** What a PaletteView reports: the colour under the finger, the colour picked, or a dismissal. */
public interface PaletteListener {
    boolean onPaletteDismiss();

    boolean onPaletteColorPicked(int color);

    boolean onPaletteColorChanged(int color);
}
