package com.ZenneZo.addwatermark.video;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The videos of one folder as a grid of square frames (the older video picker's); a tap tells the
 * listener which video. The two flags its callers pass (the second says premium) change nothing
 * here: every video is shown alike, and the screen itself sends a long one to the premium screen.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    public interface VideoClickListener {
        void onVideoClick(int position, Uri uri);
    }

    private final Context context;
    private final List<Uri> videos;
    private VideoClickListener listener;

    public VideoAdapter(Context context, List<Uri> videos, boolean flag, boolean premium) {
        this.context = context;
        this.videos = videos;
    }

    public void setVideoClickListener(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView cell = new ImageView(context);
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int side = parent.getWidth() / 3;
        cell.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Uri uri = videos.get(position);
        Glide.with(context).load(uri).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onVideoClick(holder.getAdapterPosition(), uri);
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
