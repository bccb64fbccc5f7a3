/*
 * Receives StyleViewHolder row taps as selection and delete-button taps as deletion.
 */
package app.watermark.editor;

public interface StyleClickListener {

    void onStyleSelected(ColorStyle style);
    void onStyleDelete(ColorStyle style);
}
