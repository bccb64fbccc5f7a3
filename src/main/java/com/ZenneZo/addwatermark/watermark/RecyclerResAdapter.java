/*
 * Shows a list of image entries as 100x100 thumbnails loaded with Glide and reports taps through
 * OnItemClickListener. Entries that start with "dfolder" stand for bundled drawables, taken from
 * drawableImage at index position minus num. All other entries are loaded as path or URI strings.
 * A tap sends a URI with isRealPosition false for drawables and true for other entries. Each bind
 * also posts a runnable that fires one automatic selection while the static flag
 * ImageUtils.checkCall is set, then clears the flag. setListner must be called before any tap or
 * automatic selection.
 */
package com.ZenneZo.addwatermark.watermark;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerResAdapter extends RecyclerView.Adapter<RecyclerResAdapter.ViewHolder> {
    private final ArrayList<String> iconDataset;
    public Context ctx;
    private OnItemClickListener listener;
    /**
     * Has 81 drawable ids, indexes 0 to 80, matched to list positions through the offset num.
     */
    Integer[] drawableImage = {R.drawable.dfolder1, R.drawable.dfolder2, R.drawable.dfolder3,
            R.drawable.dfolder4, R.drawable.dfolder5, R.drawable.dfolder6, R.drawable.dfolder7,
            R.drawable.dfolder8, R.drawable.dfolder9, R.drawable.dfolder10,
            R.drawable.dfolder11, R.drawable.dfolder12, R.drawable.dfolder13,
            R.drawable.dfolder14, R.drawable.dfolder15, R.drawable.dfolder16,
            R.drawable.dfolder17, R.drawable.dfolder18, R.drawable.dfolder19,
            R.drawable.dfolder20, R.drawable.dfolder21, R.drawable.dfolder22,
            R.drawable.dfolder23, R.drawable.dfolder24, R.drawable.dfolder25,
            R.drawable.dfolder26, R.drawable.dfolder27, R.drawable.dfolder28,
            R.drawable.dfolder29, R.drawable.dfolder30, R.drawable.dfolder31,
            R.drawable.dfolder32, R.drawable.dfolder33, R.drawable.dfolder34,
            R.drawable.dfolder35, R.drawable.dfolder36, R.drawable.dfolder37,
            R.drawable.dfolder38, R.drawable.dfolder39, R.drawable.dfolder40,
            R.drawable.dfolder41, R.drawable.dfolder42, R.drawable.dfolder43,
            R.drawable.dfolder44, R.drawable.dfolder45, R.drawable.dfolder46,
            R.drawable.dfolder47, R.drawable.dfolder48, R.drawable.dfolder49,
            R.drawable.dfolder50, R.drawable.dfolder51, R.drawable.dfolder52,
            R.drawable.dfolder53, R.drawable.dfolder54, R.drawable.dfolder55,
            R.drawable.dfolder56, R.drawable.dfolder57, R.drawable.dfolder58,
            R.drawable.dfolder59, R.drawable.dfolder60, R.drawable.dfolder61,
            R.drawable.dfolder62, R.drawable.dfolder63, R.drawable.dfolder64,
            R.drawable.dfolder65, R.drawable.dfolder66, R.drawable.dfolder67,
            R.drawable.dfolder68, R.drawable.dfolder69, R.drawable.dfolder70,
            R.drawable.dfolder71, R.drawable.dfolder72, R.drawable.dfolder73,
            R.drawable.dfolder74, R.drawable.dfolder75, R.drawable.dfolder76,
            R.drawable.dfolder77, R.drawable.dfolder78, R.drawable.dfolder79,
            R.drawable.dfolder80, R.drawable.dfolder81};
    /**
     * num is the list position of the first bundled drawable, and path is used only by the
     * automatic selection.
     */
    int num;
    String path;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerResAdapter(Context c, ArrayList<String> icImg,int num,String path) {

        ctx = c;
        iconDataset = icImg;

        this.num = num;
        this.path = path;

    }

    public void setListner(RecyclerResAdapter.OnItemClickListener l) {
        listener = l;
    }

    @Override
    public RecyclerResAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (iconDataset.get(position).startsWith("dfolder")){
            try {
                // Example: with num 5, position 7 loads drawableImage[2]. An index outside 0..80
                // throws, the catch ignores it, and no image load starts for that holder.
                int pos = position - num;
                Glide.with(ctx).load(drawableImage[pos]).thumbnail(0.6f).skipMemoryCache(true).dontAnimate().override(100, 100).centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image)
                        .into(holder.imageView);
            }catch (Exception e){}
        }
        else {
            Glide.with(ctx).load(iconDataset.get(position)).thumbnail(0.6f).skipMemoryCache(true).dontAnimate().override(100, 100).centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image)
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (iconDataset.get(position).startsWith("dfolder")){
                    // Builds an android.resource URI from the drawable name instead of the array
                    // id, so the listener gets a URI either way.
                    Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/drawable/" + iconDataset.get(position));
                    listener.onImageClick(position, uri, false);
                }else {
                    listener.onImageClick(position, Uri.parse(iconDataset.get(position)), true);
                }
            }
        });

        // The runnable keeps the position from bind time. checkCall is cleared after the first
        // runnable that sees it, even if the call threw, so later binds do not fire again.
        holder.imageView.post(new Runnable() {
            @Override
            public void run() {
                if (ImageUtils.checkCall){
                    try {
                        // The choice depends on whether entry 0 is a drawable, not on the bound
                        // entry. For file lists, a non-null path is sent in place of the entry's
                        // own string.
                        if (iconDataset.get(0).startsWith("dfolder")) {
                            Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/drawable/" + iconDataset.get(position));
                            listener.onImageClick(position, uri, false);

                        } else {

                            if (path == null) {
                                listener.onImageClick(position, Uri.parse(iconDataset.get(position)), true);
                            } else {
                                listener.onImageClick(position, Uri.parse(path), true);

                            }
                        }
                    }catch (Exception e){ }

                    ImageUtils.checkCall = false;

                }

            }
        });
    }

    public int getItemCount() {
        return iconDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView1);
        }
    }


    public interface OnItemClickListener {
        /**
         * isRealPosition is true when the URI comes from an entry string or path, and false when
         * it is a bundled drawable URI.
         */
        void onImageClick(int position, Uri uri, boolean isRealPosition);
    }
}
