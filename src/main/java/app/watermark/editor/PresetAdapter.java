/*
 * Binds ColorEntry presets from a ColorPresetSource to ColorSwatchViewHolder cells inflated from
 * color_swatch_item. Each entry's color becomes the swatch background, and its selected flag
 * chooses the margins. Context, source and click listener are all weak references, so the adapter
 * does not keep them alive. Once they are collected, it reports 0 items or creates no holder.
 */
package app.watermark.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class PresetAdapter extends RecyclerView.Adapter {


    WeakReference contextRef;
    WeakReference providerRef;
    WeakReference listenerRef;

    public PresetAdapter(Context contextRef, ColorPresetSource presetProvider, PositionClickListener
            presetClick) {
        this.contextRef = new WeakReference(contextRef);
        this.providerRef = new WeakReference(presetProvider);
        this.listenerRef = new WeakReference(presetClick);
    }

    public void bindItem(ColorSwatchViewHolder holder, int index) {

        if (providerRef != null && providerRef.get() != null) {
            // Example: an entry with selected true fills its cell with zero margins, while one
            // with selected false is inset by 5 dp on each side.
            ColorEntry entry = ((ColorPresetSource)providerRef.get()).getItem(index);
            holder.setSwatchColor(entry.getColor());
            holder.applyMargins(entry.isSelected());
        } else {
            return;
        }
    }


    public ColorSwatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Returns null when the context or the listener has been collected, since inflation needs
        // the context and each holder needs the listener.
        if (contextRef != null && contextRef.get() != null &&
                listenerRef != null && listenerRef.get() != null) {
            LayoutInflater inflater = LayoutInflater.from
                    ((Context) this.contextRef.get());
            View swatchView = inflater.inflate(R.layout.color_swatch_item, parent, false);
            ColorSwatchViewHolder holder = new ColorSwatchViewHolder(swatchView, (PositionClickListener)this.listenerRef.get());
            return holder;

        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {

        // The count is 0 unless both the provider and the listener are still reachable, so rows
        // are not requested once the listener is gone.
        if (providerRef != null && providerRef.get() != null && listenerRef.get() != null) {
            return ((ColorPresetSource)providerRef.get()).getCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorSwatchViewHolder) holder, position);
    }

}
