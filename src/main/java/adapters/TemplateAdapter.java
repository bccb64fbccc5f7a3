/*
 * Shows a list of Template objects as square cells whose side comes from the size passed to the
 * constructor, each drawn by a DynamicTemplateView. getItemViewType returns the position itself,
 * so every row has its own view type, and onCreateViewHolder stamps that number onto the inflated
 * view as its id. bindItem fits the container inside a fixed margin, configures the template view
 * and shows the same overlay on every cell. Taps and long taps on the container go to an optional
 * listener with the position and template; any exception there is logged and the whole list is
 * rebound.
 */
package adapters;

import app.image.DeviceUtils;
import storage.Template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.DynamicTemplateView;
import com.ZenneZo.addwatermark.utility.ErrorLogger;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter {
    Context context;

    /**
     * Both width and height are set from texturePackSize, so every cell is square.
     */
    float width;
    float height;

    /**
     * The constructor replaces this with the caller's list, and the adapter reads that same list
     * object, so later changes to it show up on the next count or bind.
     */
    private ArrayList items = new ArrayList<>();

    public interface TemplateClickListener {
        void onTemplateClick(int position, Template template);

        void onTemplateLongClick(int position, Template template);

    }
    private TemplateClickListener listener;

    public static boolean enabled = false;

    int selectedPosition = -1;

    /**
     * Set once per adapter: true shows the selected overlay on every cell, false the unselected
     * overlay.
     */
    private boolean showCheckmark = false;

    public TemplateAdapter( Context context, ArrayList<Template> items, float texturePackSize, boolean showCheckmark) {
        this.context = context;

        width = texturePackSize;
        height = texturePackSize;

        this.items = items;

        this.showCheckmark = showCheckmark;

    }

    public class TemplateViewHolder extends  RecyclerView.ViewHolder {
        RelativeLayout container;
        Template item;
        RelativeLayout selectedOverlay;
        RelativeLayout unselectedOverlay;
        DynamicTemplateView templateView;
        CardView card;

        public TemplateViewHolder( View view) {
            super(view);

            container = view.findViewById(R.id.container);
            unselectedOverlay = view.findViewById(R.id.unselected_overlay);
            selectedOverlay = view.findViewById(R.id.selected_overlay);

            templateView = view.findViewById(R.id.template_view);
            card = view.findViewById(R.id.card);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        try {
                            // getLayoutPosition returns -1 when the holder is not laid out, which
                            // makes items.get throw; that and any exception from the listener land
                            // in the catch below.
                            listener.onTemplateClick(getLayoutPosition(), (Template) items.get(getLayoutPosition()));
                        } catch (Exception exception) {
                            ErrorLogger.logError(exception, "Exception");
                            exception.printStackTrace();
                            // After a failure, every cell is rebound from the current items.
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        try {
                            listener.onTemplateLongClick(getLayoutPosition(), (Template) items.get(getLayoutPosition()));
                        } catch (Exception exception) {
                            ErrorLogger.logError(exception, "Exception");
                            exception.printStackTrace();
                            notifyDataSetChanged();
                        }
                    }
                    // Returning false leaves the long press unconsumed, so a click may still
                    // follow when the finger lifts.
                    return false;
                }
            });
        }

    }

    public void bindItem(TemplateViewHolder holder, int position) {
        // A null list or an out-of-range position leaves the holder unchanged instead of throwing.
        if (items == null ||
                position < 0 ||
                position >= items.size()) {
            return;
        }

        // Margin in dp kept on each side of the cell, converted to pixels for the current display.
        float OFFSET_ITEM_MARGIN = 7.5F;

        int offsetPx = DeviceUtils.dpToPx( context, OFFSET_ITEM_MARGIN);

        // The cast applies to width alone, and twice the margin is then subtracted: with a size of
        // 300 and an offsetPx of 15, the container is 270 pixels.
        holder.container.getLayoutParams().width = (int) width - 2 * offsetPx;
        holder.container.getLayoutParams().height = (int) height - 2 * offsetPx;

        holder.container.setBackgroundResource(R.drawable.selectable_item_background);

        holder.item = (Template) items.get(position);

        holder.templateView.setVisibility(View.VISIBLE);
        // The template view is configured with the full cell size, not the container's reduced
        // size.
        holder.templateView.configure( context,  (int) width, (int) height, holder.item);

        if (showCheckmark) {
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.unselectedOverlay.setVisibility(View.GONE);
        } else {
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.unselectedOverlay.setVisibility(View.VISIBLE);
        }

        // Setting any click listener makes the card clickable; this handler does nothing when it
        // runs.
        holder.card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View createView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);

        TemplateViewHolder viewHolder = new TemplateViewHolder(createView);
        // viewType equals the position (see getItemViewType), so each inflated view's id is the
        // position it was created for.
        createView.setId(viewType);

        // Focus is switched off on the parent list every time a holder is created.
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);

        return viewHolder;
    }

    public void recycleViewHolder(TemplateViewHolder viewHolder) {
        // Passes the holder to the base adapter's recycling hook; nothing is cleared on the holder
        // here.
        super.onViewRecycled(viewHolder);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder created for one
        // position is only reused for that same position.
        return position;
    }

    public void setListener(TemplateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        recycleViewHolder(viewHolder);
    }
}
