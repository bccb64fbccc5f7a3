/*
 * Provides ColorEntry items and their count to PresetAdapter.
 */
package app.watermark.editor;

public interface ColorPresetSource {

    ColorEntry getItem(int position);

    int getCount();
}
