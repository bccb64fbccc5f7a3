/*
 * Feeds StyleItem rows from a ColorListSource into a RecyclerView, creating a ColorListViewHolder
 * per row from color_list_item and handing it the ColorSelectionListener so row taps reach it.
 * Source and listener are held through weak references, so the adapter does not keep them alive.
 * Once the source is collected, the item count drops to 0 and binding does nothing.
 */
package app.watermark.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class ColorListAdapter extends RecyclerView.Adapter {

    private WeakReference sourceRef;
    private WeakReference listenerRef;

    public ColorListAdapter(ColorListSource source, ColorSelectionListener listener) {
        this.sourceRef = new WeakReference(source);
        this.listenerRef = new WeakReference(listener);
    }

    public void bindItem(ColorListViewHolder holder, int position) {
        if ((this.sourceRef != null) && (this.sourceRef.get() != null)) {
            StyleItem item = ((ColorListSource) this.sourceRef.get()).getPreset(position);
            holder.bind(item);
        } else {
            return;
        }
    }

    public ColorListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layoutView = inflater.inflate(R.layout.color_list_item, parent, false);
        // The listener may already be null here; the holder checks for that on each click before
        // reporting.
        ColorListViewHolder holder = new ColorListViewHolder(layoutView, (ColorSelectionListener) this.listenerRef.get());
        return holder;
    }

    @Override
    public int getItemCount() {
        if ((this.sourceRef != null) && (this.sourceRef.get() != null)) {
            return ((ColorListSource) this.sourceRef.get()).getItemCount();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorListViewHolder) holder, position);
    }
}
