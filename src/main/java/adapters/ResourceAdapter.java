/*
 * Shows a grid of drawables named by strings, resolved to resource ids in this app's package and
 * loaded with Glide, with a check on the selected position. findAndSelect selects by name and
 * setSelected by position, and both rebind rows so the check moves. With showPadding, each new
 * holder gets a circular badge background and a 2 dp margin around the image.
 */
package adapters;

import app.image.DeviceUtils;

import com.ZenneZo.addwatermark.R;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class ResourceAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * -1 means nothing is selected.
     */
    int selected = -1;
    boolean showPadding;
    String[] resourceNames;

    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView check;
        ImageView badge;
        CardView card;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.item_image);
            this.check = (ImageView) itemView.findViewById(R.id.check);
            this.badge = (ImageView) itemView.findViewById(R.id.badge);
            this.card = (CardView) itemView.findViewById(R.id.card_holder);
        }
    }

    public ResourceAdapter(Context context, String[] items, boolean showPadding) {
        this.context = context;
        this.resourceNames = items;
        this.showPadding = showPadding;
    }

    public void bindItem(ResourceViewHolder holder, int position) {
        // getIdentifier returns 0 for a name with no matching drawable.
        int id = this.context.getResources().getIdentifier(this.resourceNames[position], "drawable", this.context.getPackageName());
        // The placeholder shows while loading, and ic_grid shows on failure.
        Glide.with(this.context).load(id).thumbnail(0.1f).dontAnimate().placeholder(R.drawable.not_available).error(R.drawable.ic_grid).into(holder.image);
        if (this.selected == position) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // The check keeps its space.
            holder.check.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource, parent, false);
        ResourceViewHolder vh = new ResourceViewHolder(v);
        // viewType equals the position (see getItemViewType), so each item view's id is its
        // position.
        v.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        if (this.showPadding) {
            vh.badge.setBackgroundResource(R.drawable.background_circle);
            int padding = DeviceUtils.dpToPx(this.context, 2.0f);
            // The image's layout params must be FrameLayout.LayoutParams, or this cast throws.
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) vh.image.getLayoutParams();
            imageParams.setMargins(padding, padding, padding, padding);
        }
        return vh;
    }

    public int findAndSelect(String name) {
        int i = 0;
        // Linear search in which the first equal name wins. Example: for names {a, b, c}, "b"
        // gives 1, while "z" runs i up to 3.
        while (i < this.resourceNames.length) {
            if (this.resourceNames[i].equals(name)) {
                break;
            }
            i++;
        }
        // Not found: clear the selection.
        if (i >= this.resourceNames.length) {
            i = -1;
        }
        this.selected = i;
        notifyDataSetChanged();
        return i;
    }

    public void setSelected(int selected) {
        // The old position is rebound first so its check hides, then the field changes and the new
        // position is rebound to show its check.
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    @Override
    public int getItemCount() {
        return this.resourceNames.length;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not reused between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ResourceViewHolder) holder, position);
    }
}
