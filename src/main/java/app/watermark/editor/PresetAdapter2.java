/*
 * Fills the presets list: each row inflates the style item layout into a StyleViewHolder wired to
 * the click listener, then is bound to the StyleSource's style at its position. Once the source
 * has been collected, the list reports no rows and binding does nothing.
 */
package app.watermark.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;

import java.lang.ref.WeakReference;

/**
 * The saved presets list: one StyleViewHolder row per ColorStyle of the source. Source and
 * listener are held weakly, like PresetAdapter's.
 */
public class PresetAdapter2 extends RecyclerView.Adapter {

    WeakReference sourceRef;
    WeakReference listenerRef;

    public PresetAdapter2(StyleSource source, StyleClickListener listener) {
        this.sourceRef = new WeakReference(source);
        this.listenerRef = new WeakReference(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_list_item, parent, false);
        // The listener may already be collected, in which case the holder receives null.
        return new StyleViewHolder(rowView, (StyleClickListener) listenerRef.get());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A holder bound after the source is gone keeps whatever it last showed.
        if (sourceRef.get() != null) {
            ((StyleViewHolder) holder).bind(((StyleSource) sourceRef.get()).getStyle(position));
        }
    }

    @Override
    public int getItemCount() {
        return sourceRef.get() != null ? ((StyleSource) sourceRef.get()).getStyleCount() : 0;
    }
}
