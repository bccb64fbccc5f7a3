/*
 * Lists four layout styles: freestyle, cross, tile and preset.
 */
package app.ui;

public enum LayoutStyle {
    FREESTYLE, CROSS, TILE, PRESET
}
