/*
 * Lists nine tone drawables in a RecyclerView and keeps one of them highlighted with a color
 * filter. selected_position holds the highlighted index. A row's click handler moves that index
 * and asks for both the old row and the new row to be rebound, and onBindViewHolder then adds or
 * clears the filter from it. Because getItemViewType returns the position, each row has its own
 * view type, so a holder is never reused for a different position.
 */
package com.ZenneZo.addwatermark.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ZenneZo.addwatermark.R;
import com.bumptech.glide.Glide;

public class ToneAdapter extends RecyclerView.Adapter<ToneAdapter.ViewHolder> {

    Context context;
    /**
     * Index of the highlighted tone; the starting value 8 marks the last of the nine images before
     * any click.
     */
    int selected_position = 8;


    public Integer[] imageTone = new Integer[]{
            R.drawable.mode1,
            R.drawable.mode2,
            R.drawable.mode3,
            R.drawable.mode4,
            R.drawable.mode5,
            R.drawable.mode6,
            R.drawable.mode7,
            R.drawable.mode8,
            R.drawable.mode9,
    };

    public ToneAdapter(Context context) {
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ToneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.tone_xml, parent, false);
        ToneAdapter.ViewHolder viewHolder = new ToneAdapter.ViewHolder(view);
        // Each row view takes its view type, which is its position, as its id.
        view.setId(viewType);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);


        return viewHolder;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions in the tone array.
        return (long) position;
    }

    // binds the tone image to each row and highlights the selected one
    @Override
    public void onBindViewHolder(final ToneAdapter.ViewHolder holder, final int position) {
        // Glide loads the drawable resized to 200 by 200 pixels.
        Glide.with(this.context).load(imageTone[position]).override(200, 200).into(holder.imageView);

        if (selected_position == position) {
            holder.imageView.setColorFilter(ContextCompat.getColor(context, R.color.select_color));
        } else {
            // A zero color clears any tint left from an earlier bind of this holder.
            holder.imageView.setColorFilter(0);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is refreshed before the index changes, so it rebinds without the
                // tint; the new index is then refreshed so it rebinds with the tint. Clicking the
                // row that is already selected refreshes it twice with no visible change.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
            }
        });

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return imageTone.length;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per position keeps holders from being shared across rows.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageBottom);
            layout = (LinearLayout) itemView.findViewById(R.id.lay);
        }

    }
}
