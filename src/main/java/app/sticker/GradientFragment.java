/*
 * Builds a two-color gradient, either linear in one of four directions or radial with a radius
 * given as a percentage, renders it into a 160x160 preview, and passes the final choice to the
 * hosting activity. The state lives in the colors array, gradientType, orientation and radius.
 * Each click, seek or color-pick handler first changes that state and then calls updateGradient,
 * which rebuilds a GradientDrawable from scratch and replaces the preview bitmap. onCreateView can
 * restore the state from fragment arguments. It also casts the host activity to
 * GradientDialogListener, which receives the Done and Back events.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.image.ImageUtils2;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.GradientDialogListener;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import colorpicker.ColorPickerDialog;

public class GradientFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    ImageView gradientPreview;
    ImageView startColorView;
    ImageView endColorView;
    RelativeLayout linearButton;
    RelativeLayout radialButton;
    TextView linearLabel;
    TextView radialLabel;
    SeekBar radiusSeekBar;
    LinearLayout linearOptions;
    LinearLayout radialOptions;
    Typeface typeface;

    GradientDialogListener editorListener;
    /**
     * Index 0 is the start color and index 1 is the end color, and every reader relies on exactly
     * two entries. onCreateView may replace this whole array with the one passed in the arguments.
     */
    int[] colors = { Color.parseColor("#ffb400"), Color.parseColor("#f50c0c") };

    /**
     * Compared only against "LINEAR": updateGradient and onCreateView treat any other value as
     * radial.
     */
    String gradientType = "LINEAR";
    /**
     * onCreateView sets this to TOP_BOTTOM unless the arguments supply a stored orientation.
     */
    android.graphics.drawable.GradientDrawable.Orientation orientation;

    /**
     * Percentage of the preview width used as the radial radius, taken from the seek bar. For
     * example, 50 on the 160 px preview gives an 80 px radius.
     */
    private int radius = 50;
    /**
     * Filled by onCreateView in the order vertical, horizontal, diagonal1, diagonal2.
     * selectOrientationButton scans it, so it must be filled before that method is called.
     */
    RelativeLayout[] orientationButtons = new RelativeLayout[4];
    /**
     * Never changed here and sent unchanged to the listener when Done is pressed.
     */
    String ratio = "1:1";

    /**
     * Renders the current state into gradientPreview: the linear path draws straight into a
     * 160x160 bitmap, while the radial path hands a blank 160x160 bitmap to drawRadialGradient
     * only so the size can be read from it.
     */
    private void updateGradient() {
        // Builds a fresh two-element array from the current colors for the drawable, rather than
        // passing the field itself.
        int[] gradientColors = new int[2];
        gradientColors[0] = colors[0];
        gradientColors[1] = colors[1];

        GradientDrawable gradientDrawable = new GradientDrawable(orientation, gradientColors);
        // mutate() is called before setGradientType and setGradientRadius so that these changes
        // apply to this drawable's own state.
        gradientDrawable.mutate();

        if (gradientType.equals("LINEAR")) {
            // 0 is GradientDrawable.LINEAR_GRADIENT.
            gradientDrawable.setGradientType(0);
            Bitmap linearBitmap = ImageUtils2.drawableToBitmap2(gradientDrawable, 160, 160, new ErrorLogger());
            // If rendering fails, the previous preview stays on screen.
            if (linearBitmap != null) {
                gradientPreview.setImageBitmap(linearBitmap);
            }
        } else {
            Bitmap radialSourceBitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
            if (radialSourceBitmap != null) {
                drawRadialGradient(gradientDrawable, radialSourceBitmap);
            }
        }
    }

    /**
     * Sets the radial type and a radius scaled from the percentage, then renders at the bitmap's
     * size.
     */
    private void drawRadialGradient(GradientDrawable gradientDrawable, Bitmap source) {
        // 1 is GradientDrawable.RADIAL_GRADIENT.
        gradientDrawable.setGradientType(1);
        // The float cast keeps fractions. With a width of 160, radius 33 gives 160*33/100 = 52.8
        // px and radius 100 gives 160 px.
        gradientDrawable.setGradientRadius(((float) (source.getWidth() * radius)) / 100.0f);
        Bitmap radialBitmap = ImageUtils2.drawableToBitmap2(gradientDrawable, source.getWidth(), source.getHeight(), new ErrorLogger());
        gradientPreview.setImageBitmap(radialBitmap);
    }

    /**
     * Shows the linear tab as selected by giving it the red background and the radial tab the
     * black one; selectRadialTab does the reverse.
     */
    private void selectLinearTab() {
        linearButton.setBackgroundResource(R.drawable.addwatermark_watermark_red);
        radialButton.setBackgroundResource(R.drawable.addwatermark_watermark_black);
    }

    /**
     * Maps an orientation to its button id. Any other orientation, including null from the
     * arguments, matches no branch and leaves every button's background as it was.
     */
    private void highlightOrientation(GradientDrawable.Orientation selectedOrientation) {
        if (selectedOrientation == GradientDrawable.Orientation.TOP_BOTTOM) {
            selectOrientationButton(R.id.gradient_vertical_button);
        } else if (selectedOrientation == GradientDrawable.Orientation.LEFT_RIGHT) {
            selectOrientationButton(R.id.gradient_horizontal_button);
        } else if (selectedOrientation == GradientDrawable.Orientation.TL_BR) {
            selectOrientationButton(R.id.gradient_diagonal_button1);
        } else if (selectedOrientation == GradientDrawable.Orientation.TR_BL) {
            selectOrientationButton(R.id.gradient_diagonal_button2);
        }
    }

    private void selectRadialTab() {
        linearButton.setBackgroundResource(R.drawable.addwatermark_watermark_black);
        radialButton.setBackgroundResource(R.drawable.addwatermark_watermark_red);
    }

    /**
     * Any colorType other than "start" edits the end color at index 1. Cancelling the dialog
     * changes nothing, and picking a color goes through applyPickedColor.
     */
    private void showColorPicker(final String colorType) {
        int initialColor = colorType.equals("start") ? colors[0] : colors[1];
        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), initialColor, new ColorPickerDialog.ColorPickerDialogListener() {
            @Override
            public void onCancel(ColorPickerDialog dialog) {
            }

            @Override
            public void onColorSelected(ColorPickerDialog dialog, int selectedColor) {
                applyPickedColor(selectedColor, colorType);
            }
        });

        // Stretches the dialog window to the full screen width and height before it is shown.
        colorPickerDialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()));

        if (colorPickerDialog.getDialog().getWindow() != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            colorPickerDialog.getDialog().getWindow().setBackgroundDrawable(colorDrawable);
            WindowManager.LayoutParams layoutParams = colorPickerDialog.getDialog().getWindow().getAttributes();
            // Sets the slide-up animation on the window attributes before show().
            layoutParams.windowAnimations = R.style.DialogSlideUp;
        }

        colorPickerDialog.show();
    }

    /**
     * Stores the picked color in the slot chosen by colorType, recolors that swatch, and
     * re-renders the preview.
     */
    private void applyPickedColor(int selectedColor, String colorType) {
        if (colorType.equals("start")) {
            colors[0] = selectedColor;
            // %08x writes the int as eight unsigned hex digits, alpha first. For example, opaque
            // red 0xFFFF0000 becomes "ffff0000", and parsing "#ffff0000" gives the same int back.
            String colorHex = String.format("%08x", selectedColor);
            startColorView.setBackgroundColor(Color.parseColor("#" + colorHex));
        } else {
            colors[1] = selectedColor;
            String colorHex = String.format("%08x", selectedColor);
            endColorView.setBackgroundColor(Color.parseColor("#" + colorHex));
        }
        updateGradient();
    }

    /**
     * Gives the red highlight to the button whose id matches and the white border to the other
     * three. An id that matches none of them leaves all four un-highlighted.
     */
    public void selectOrientationButton(int clickedViewId) {
        for (int index = 0; index < orientationButtons.length; index++) {
            if (orientationButtons[index].getId() == clickedViewId) {
                orientationButtons[index].setBackgroundResource(R.drawable.addwatermark_watermark_red1);
            } else {
                orientationButtons[index].setBackgroundResource(R.drawable.addwatermark_watermark_white_border);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.addwatermark_fragment_gradient, container, false);

        gradientPreview = rootView.findViewById(R.id.gradient_preview);
        startColorView = rootView.findViewById(R.id.startColorView);
        endColorView = rootView.findViewById(R.id.endColorView);
        // Throws ClassCastException if the host activity does not implement
        // GradientDialogListener.
        editorListener = (GradientDialogListener) getActivity();
        orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        startColorView.setOnClickListener(this);
        endColorView.setOnClickListener(this);

        // Without arguments, the field defaults stay in place and no preview is rendered at this
        // point.
        if (getArguments() != null) {
            // A non-empty "typeGradient" means a stored gradient is being edited, so type, colors,
            // orientation and radius are all read from the arguments under these exact keys.
            if (!getArguments().getString("typeGradient").equals("")) {
                gradientType = getArguments().getString("typeGradient");
                colors = getArguments().getIntArray("colorArr");
                orientation = (GradientDrawable.Orientation) getArguments().get("orintation");
                radius = getArguments().getInt("prog_radious");

                // The swatches are colored and the preview rendered only when a color array came
                // with the arguments.
                if (colors != null) {
                    startColorView.setBackgroundColor(colors[0]);
                    endColorView.setBackgroundColor(colors[1]);
                    updateGradient();
                }
            } else {
                startColorView.setBackgroundColor(colors[0]);
                endColorView.setBackgroundColor(colors[1]);
                gradientType = "LINEAR";
                updateGradient();
            }
        }

        // updateGradient above uses only gradientPreview, so it can run before these views are
        // looked up.
        linearOptions = rootView.findViewById(R.id.linear_options);
        radialOptions = rootView.findViewById(R.id.radial_options);
        radiusSeekBar = rootView.findViewById(R.id.radius_seek_bar);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        ((RelativeLayout) rootView.findViewById(R.id.gradient_vertical_button)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.gradient_horizontal_button)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.gradient_diagonal_button1)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.gradient_diagonal_button2)).setOnClickListener(this);

        ((ImageButton) rootView.findViewById(R.id.flip_button)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.back_rl_3)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.fl_done)).setOnClickListener(this);

        linearButton = rootView.findViewById(R.id.linear_button);
        linearButton.setOnClickListener(this);

        radialButton = rootView.findViewById(R.id.radial_button);
        radialButton.setOnClickListener(this);

        linearLabel = rootView.findViewById(R.id.linearLabel);
        radialLabel = rootView.findViewById(R.id.radialLabel);

        linearLabel.setTypeface(ScreenUtils.getTypeface(getActivity()));
        radialLabel.setTypeface(ScreenUtils.getTypeface(getActivity()));

        orientationButtons[0] = rootView.findViewById(R.id.gradient_vertical_button);
        orientationButtons[1] = rootView.findViewById(R.id.gradient_horizontal_button);
        orientationButtons[2] = rootView.findViewById(R.id.gradient_diagonal_button1);
        orientationButtons[3] = rootView.findViewById(R.id.gradient_diagonal_button2);

        // Runs after layout, when the preview's height is known. It then sets the width equal to
        // the height so the preview is square.
        gradientPreview.post(new Runnable() {
            @Override
            public void run() {
                gradientPreview.getLayoutParams().width = gradientPreview.getHeight();
                gradientPreview.postInvalidate();
                gradientPreview.requestLayout();
            }
        });

        // If this changes the progress, onProgressChanged runs and re-renders with the restored
        // radius.
        radiusSeekBar.setProgress(radius);

        // Restores the tab highlight and shows only the option panel for the current type.
        if (gradientType.equals("LINEAR")) {
            selectLinearTab();
            linearOptions.setVisibility(View.VISIBLE);
            radialOptions.setVisibility(View.GONE);
        } else {
            selectRadialTab();
            linearOptions.setVisibility(View.GONE);
            radialOptions.setVisibility(View.VISIBLE);
        }

        typeface = ScreenUtils.getTypeface(getActivity());

        ((TextView) rootView.findViewById(R.id.labelColor)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.labelOrientation)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.labelType)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.labelRadius)).setTypeface(typeface);

        // Runs after orientationButtons is filled, which selectOrientationButton needs.
        highlightOrientation(orientation);
        return rootView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 0 is ignored, so radius keeps its last nonzero value. The preview is
        // re-rendered even in linear mode, where radius has no effect.
        if (progress > 0) {
            radius = progress;
            updateGradient();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        // Each case first updates state and highlights, then calls updateGradient, so the preview
        // always matches the state.
        switch (view.getId()) {
            case R.id.flip_button:
                // Swaps start and end colors in place, then recolors both swatches to match.
                int temporaryColor = colors[0];
                colors[0] = colors[1];
                colors[1] = temporaryColor;
                startColorView.setBackgroundColor(colors[0]);
                endColorView.setBackgroundColor(colors[1]);
                updateGradient();
                break;
            case R.id.back_rl_3:
                editorListener.onClose();
                break;
            case R.id.fl_done:
                // The listener gets a separate copy of the colors, so later edits here do not
                // change the array it holds.
                int[] selectedColors = new int[2];
                selectedColors[0] = colors[0];
                selectedColors[1] = colors[1];
                editorListener.onGradientSelected("0", "Gradient", "", orientation, selectedColors, gradientType, radius, ratio, false);
                break;
            case R.id.endColorView:
                showColorPicker("end");
                break;
            case R.id.startColorView:
                showColorPicker("start");
                break;
            case R.id.linear_button:
                selectLinearTab();
                gradientType = "LINEAR";
                linearOptions.setVisibility(View.VISIBLE);
                radialOptions.setVisibility(View.GONE);
                updateGradient();
                break;
            case R.id.radial_button:
                selectRadialTab();
                gradientType = "RADIAL";
                linearOptions.setVisibility(View.GONE);
                radialOptions.setVisibility(View.VISIBLE);
                updateGradient();
                break;
            case R.id.gradient_vertical_button:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                selectOrientationButton(R.id.gradient_vertical_button);
                updateGradient();
                break;
            case R.id.gradient_horizontal_button:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                selectOrientationButton(R.id.gradient_horizontal_button);
                updateGradient();
                break;
            case R.id.gradient_diagonal_button1:
                orientation = GradientDrawable.Orientation.TL_BR;
                selectOrientationButton(R.id.gradient_diagonal_button1);
                updateGradient();
                break;
            case R.id.gradient_diagonal_button2:
                orientation = GradientDrawable.Orientation.TR_BL;
                selectOrientationButton(R.id.gradient_diagonal_button2);
                updateGradient();
                break;
            default:
                break;
        }
    }
}
