/*
 * Displays one preset color as a swatch cell and reports taps by position. PresetAdapter calls
 * setSwatchColor and applyMargins while binding. A selected swatch fills its cell and the others
 * are inset, and onClick passes getLayoutPosition to the weakly held PositionClickListener.
 */
package app.watermark.editor;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.image.DeviceUtils;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class ColorSwatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View swatchView;
    WeakReference listenerRef;

    public ColorSwatchViewHolder(View layoutView, PositionClickListener listener) {
        super(layoutView);
        this.swatchView = layoutView.findViewById(R.id.swatch_view);
        this.listenerRef = new WeakReference(listener);
        layoutView.setOnClickListener(this);
    }

    public void setSwatchColor(int color) {
        this.swatchView.setBackgroundColor(color);
    }

    public void applyMargins(boolean selected) {
        // New params replace whatever was set before.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A selected swatch gets zero margins. An unselected one gets 5 dp on every side,
        // converted to pixels by DeviceUtils.dpToPx against the swatch's context.
        if (selected) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(DeviceUtils.dpToPx(swatchView.getContext(), 5.0f),
                    DeviceUtils.dpToPx(swatchView.getContext(), 5.0f),
                    DeviceUtils.dpToPx(swatchView.getContext(), 5.0f),
                    DeviceUtils.dpToPx(swatchView.getContext(), 5.0f));
        }
        swatchView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // Nothing is reported once the listener has been collected.
        if ((listenerRef != null) && (listenerRef.get() != null)) {
            ((PositionClickListener)this.listenerRef.get()).onItemClick(getLayoutPosition());
        }
    }
}
