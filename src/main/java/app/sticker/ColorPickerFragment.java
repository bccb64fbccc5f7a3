/*
 * Embeds a ColorPickerDialog in a card panel and reports colours to the host activity through
 * GradientDialogListener.onGradientSelected with type "Color". Each colour goes out as eight
 * lowercase hex digits. The starting colour comes from SelectImageTwoActivity.selectedColorHex,
 * with a fixed default when that value is "no" or empty. Every change from the picker and every
 * press of Done sends a report, and the close button calls onClose.
 */
package app.sticker;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.SelectImageTwoActivity;
import com.ZenneZo.addwatermark.main.GradientDialogListener;
import colorpicker.ColorPickerDialog;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

public class ColorPickerFragment extends Fragment {
    GradientDialogListener callback;
    private RelativeLayout closeButton;
    private RelativeLayout container;
    private CardView cv_color_panel;
    ColorPickerDialog dialog = null;
    private RelativeLayout done;
    /**
     * The last reported colour as hex. It stays empty until the first report.
     */
    String hex = "";
    float screenWidth;
    private int selectedColor;
    private View view = null;

    /**
     * Shared by the picker listener and the Done button, so both paths store and send the colour
     * the same way.
     */
    private void onColorSelected(int color) {
        this.selectedColor = color;
        // Example: 0xFFFF0000 gives "ffff0000", and leading zeros are kept, so 0x0AFF0000 gives
        // "0aff0000".
        this.hex = String.format("%08x", color);
        // The first argument is always "0" here, and the hex string goes in the third position.
        this.callback.onGradientSelected("0", "Color", this.hex, null, null, "", 0, "", false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_colorpicker, viewGroup, false);
        this.container = (RelativeLayout) inflate.findViewById(R.id.color_panel_relay);
        this.cv_color_panel = (CardView) inflate.findViewById(R.id.color_panel);
        this.closeButton = (RelativeLayout) inflate.findViewById(R.id.close_button);
        this.done = (RelativeLayout) inflate.findViewById(R.id.done);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = (float) displayMetrics.widthPixels;
        this.callback = (GradientDialogListener) getActivity();
        // If the stored value cannot be parsed, parseColor throws IllegalArgumentException. The
        // exception is logged, and selectedColor keeps its earlier value, which is 0 on a fresh
        // fragment.
        try {
            if (SelectImageTwoActivity.selectedColorHex.equals("no") || SelectImageTwoActivity.selectedColorHex.equals("")) {
                this.selectedColor = Color.parseColor("#4149b6");
            } else {
                // The stored hex has no leading '#', so one is added. parseColor accepts six or
                // eight hex digits, for example "#4149b6".
                this.selectedColor = Color.parseColor("#" + SelectImageTwoActivity.selectedColorHex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        // The listener's onColorSelected forwards each color, and onCancel does nothing.
        this.dialog = new ColorPickerDialog(getActivity(), this.selectedColor, new ColorPickerDialog.ColorPickerDialogListener() {
            @Override
            public void onCancel(ColorPickerDialog picker) {
            }

            @Override
            public void onColorSelected(ColorPickerDialog picker, int color) {
                ColorPickerFragment.this.onColorSelected(color);
            }
        });
        // Embed the picker's view in the panel when it provides one, otherwise let it show itself.
        this.view = this.dialog.getView();
        if (this.view != null) {
            // Clears anything already in the panel so that only one picker view is shown.
            this.cv_color_panel.removeAllViews();
            // A View can have only one parent, and addView throws IllegalStateException otherwise.
            // That is why the view is first detached from any earlier parent.
            if (this.view.getParent() != null) {
                ((ViewGroup) this.view.getParent()).removeView(this.view);
            }
            this.cv_color_panel.addView(this.view);
        } else {
            // With no view to embed, the picker appears as its own dialog instead.
            this.dialog.show();
        }
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerFragment.this.callback.onClose();
            }
        });
        this.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done sends the picker's current colour again, even if the listener has already
                // reported it.
                ColorPickerDialog picker = ColorPickerFragment.this.dialog;
                if (picker != null) {
                    ColorPickerFragment.this.onColorSelected(picker.getColor());
                }
            }
        });
        return inflate;
    }
}
