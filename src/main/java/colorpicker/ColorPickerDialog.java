/*
 * Keeps the colour as an HSV triple that three SeekBars edit and getColor turns back into an int.
 * Each bar scales its 0–100 progress to its own channel's range and repaints the preview swatch as
 * it moves. The dialog's buttons and cancel listener report to a ColorPickerDialogListener. The
 * content view is attached to the dialog only in show, so it can instead be embedded elsewhere
 * through getView.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with hue, saturation and brightness bars over a preview swatch. OK hands the
 * colour to the listener, Cancel tells it nothing was chosen. Its view can also be embedded.
 */
public class ColorPickerDialog {
    public interface ColorPickerDialogListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    /**
     * Shared by the bars, getColor and the dialog buttons. Hue runs from 0 to 360, while
     * saturation and value run from 0 to 1.
     */
    private final float[] hsv = new float[3];
    private final View preview;
    private final LinearLayout view;
    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, int color, final ColorPickerDialogListener listener) {
        Color.colorToHSV(color, hsv);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        view.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        // The top of each channel's range, in hue, saturation, value order, matching
        // Color.colorToHSV.
        float[] max = {360f, 1f, 1f};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            final float scale = max[i];
            SeekBar bar = new SeekBar(context);
            bar.setMax(100);
            // Maps the channel onto 0–100: hue 180 gives progress 50, and saturation 0.25 gives
            // 25. The listener is attached after this line, so the initial position does not write
            // a rounded value back into hsv.
            bar.setProgress(Math.round(hsv[i] / scale * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 25 on the hue bar gives 25 × 360 / 100 = 90. Any value is therefore
                    // kept only to whole steps of the bar once that bar is moved.
                    hsv[index] = progress * scale / 100f;
                    preview.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            view.addView(bar);
        }
        // OK reports the current colour. Both Cancel and a dismiss by back or outside touch report
        // onCancel.
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onColorSelected(this, getColor()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /** The picker's content, for a panel that shows it in place of the dialog. */
    public View getView() {
        return view;
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void show() {
        // The content is attached only if nothing else holds it. After it has been embedded
        // through getView, the dialog opens without it. On a second show, the dialog already holds
        // it as parent, so it is not added twice.
        if (view.getParent() == null) dialog.setView(view);
        dialog.show();
    }
}
