/*
 * Shows a grid of selectable SelectableImage items, loading each Uri with Glide into a square card
 * and outlining the selected ones. Card size is fixed when a holder is built, from a width
 * measured once in the constructor; that measurement needs the context to be an Activity. Taps
 * report the tapped position and its Uri to the listener. setItemChecked updates one item's
 * selection and rebinds only that row.
 */
package adapters;

import app.image.DeviceUtils;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.SelectableImage;
import com.bumptech.glide.Glide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    /**
     * Screen width divided by 3, set in the constructor before any holder is built.
     */
    float itemWidth = 0.0f;
    private OnItemClickListener listener;
    private int columns;
    private ArrayList items;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(int i, Uri uri);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        RelativeLayout container;
        ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.container = (RelativeLayout) itemView.findViewById(R.id.preview_border);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.watermarkImage);
            this.card = (CardView) itemView.findViewById(R.id.card_view);
            int margin = DeviceUtils.dpToPx(ImageAdapter.this.context, 5.0f);
            // Each card is square. Example: on a 1080 px wide screen at density 3, itemWidth is
            // 360 and the 5 dp margin is 15 px, giving a 330x330 card.
            this.card.getLayoutParams().width = ((int) ImageAdapter.this.itemWidth) - (margin * 2);
            this.card.getLayoutParams().height = ((int) ImageAdapter.this.itemWidth) - (margin * 2);
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ImageAdapter.this.listener != null) {
                        // The position is read at click time, so it matches the item the holder
                        // currently shows; nothing is sent when no listener is set.
                        ImageAdapter.this.listener.onItemClick(ImageViewHolder.this.getLayoutPosition(), ((SelectableImage) ImageAdapter.this.items.get(ImageViewHolder.this.getLayoutPosition())).getUri());
                    }
                }
            });
        }
    }

    public ImageAdapter(Context context, ArrayList items, int columns) {
        new ArrayList<>();
        this.items = items;
        this.context = context;
        this.columns = columns;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Items are sized to a third of the screen width.
        this.itemWidth = ((float) displaymetrics.widthPixels) / 3.0f;
    }

    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Uri imageUri = ((SelectableImage) this.items.get(position)).getUri();
        boolean toggle = ((SelectableImage) this.items.get(position)).isSelected();
        if (holder.container != null) {
            // Resource id 0 removes the border from a recycled holder.
            holder.container.setBackgroundResource(toggle ? R.drawable.border_selector : 0);
        }
        // With a null Uri no load starts, so the thumbnail keeps what it last showed.
        if (imageUri != null) {
            // A 10% thumbnail shows first, the placeholder shows while loading, and ic_grid shows
            // if the load fails.
            Glide.with(this.context).load(imageUri).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.ic_grid).into(holder.thumbnail);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder ivh = new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_image, parent, false));
        // This class keeps the default view type of 0, so every item view gets id 0.
        ivh.itemView.setId(viewType);
        // Keeps the RecyclerView itself from taking focus.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return ivh;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Items must be SelectableImage; notifyItemChanged rebinds only that row so its border
     * updates.
     */
    public void setItemChecked(int pos, boolean checked) {
        ((SelectableImage) this.items.get(pos)).setSelected(checked);
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the framework's call to the typed overload above.
        onBindViewHolder((ImageViewHolder) holder, position);
    }
}
