/*
 * Compound view showing a color preview, pick and reset controls, a hint for an unset color, and a
 * touch-consuming blocker. Taps go to a weakly held SwatchActions listener: the pick button sends
 * the current color, the reset button calls isValid, and the reset layout calls onCancel.
 * setInitialColor and setNewColor both update currentColor and the preview, but only
 * setInitialColor accepts 0.
 */
package colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class ColorSwatchView extends RelativeLayout implements ColorSwatch {

    private ImageView colorPreview;
    private TextView pickButton;
    private TextView resetButton;
    private TextView hintText;
    private RelativeLayout resetLayout;
    /**
     * Last color accepted by setInitialColor or by a non-zero setNewColor; it is sent with each
     * pick tap.
     */
    private int currentColor;
    private WeakReference listenerRef;

    public ColorSwatchView(Context context, SwatchActions listener) {
        super(context);
        this.listenerRef = new WeakReference(listener);
        initViews(context);

    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout_ attributes are ignored and addView
        // gives it default layout params.
        View layoutView = inflater.inflate(R.layout.color_swatch_view, null, false);
        addView(layoutView);


        // These lookups search the child that was just added, so they must run after addView.
        colorPreview = (ImageView) findViewById(R.id.swatch_preview);
        pickButton = (TextView) findViewById(R.id.swatch_pick);
        resetButton = (TextView) findViewById(R.id.swatch_reset);
        View nullView = findViewById(R.id.swatch_blocker);
        hintText = (TextView) findViewById(R.id.swatch_hint);
        resetLayout = (RelativeLayout) findViewById(R.id.swatch_reset_layout);

        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    ((SwatchActions) listenerRef.get()).onSwatchLongClick(currentColor);
                }
            }
        });

        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerRef != null && listenerRef.get() != null) {
                    ((SwatchActions)listenerRef.get()).isValid();
                }
            }
        });

        resetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listenerRef != null && listenerRef.get() != null) {
                    ((SwatchActions)listenerRef.get()).onCancel();
                }

            }
        });


        // Consumes all touches so they do not reach the views underneath.
        nullView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });


    }

    @Override
    public void setInitialColor(int color) {
        // Example: setInitialColor(0) shows the hint and makes the preview transparent, while any
        // non-zero color hides the hint.
        if (color == 0) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
        colorPreview.setBackgroundColor(color);
        currentColor = color;

    }

    @Override
    public void setNewColor(int color) {
        // A 0 is ignored, so the previous currentColor, preview and hint all stay as they were.
        if (color != 0) {
            currentColor = color;
            hintText.setVisibility(View.GONE);
            colorPreview.setBackgroundColor(color);
        } else {
            return;
        }
    }


}
