/*
 * Supplies one cell per sticker name for the sticker grid: inflates sticker_item, sizes its
 * container to itemSize minus 5 dp of padding on each side, shows a badge on positions after 11
 * while the application reports premium unavailable, and loads the image with Glide from the value
 * JniUtils.decryptResourceJni returns for the name. New views store a ViewHolder in their tag, so
 * recycled views skip inflation and sizing.
 */
package app.sticker;

import app.image.DeviceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.utility.CustomSquareImageView;
import com.bumptech.glide.Glide;

public class StickerGridAdapter extends BaseAdapter {

    private final Context context;
    LayoutInflater inflater;
    String[] stickers;
    /**
     * Cell size in pixels given by the caller, a third of the screen width in the sticker
     * fragment.
     */
    float itemSize;
    /**
     * Stays null for other application types, in which case no badge is ever shown.
     */
    private AddWatermarkApplication premiumApp = null;

    public StickerGridAdapter(Context context, String[] stickers, float itemSize) {
        this.context = context;
        this.stickers = stickers;
        this.itemSize = itemSize;

        inflater = LayoutInflater.from(context);

        if (context.getApplicationContext() instanceof AddWatermarkApplication) {
            premiumApp = (AddWatermarkApplication) context.getApplicationContext();
        }


    }

    @Override
    public int getCount() {
        // stickers must be non-null, or this throws NullPointerException.
        return stickers.length;
    }

    /**
     * Badge visible only for positions after 11 while premium is known to be unavailable; every
     * other case sets GONE explicitly so recycled views lose a stale badge.
     */
    private void updatePremiumBadge(ViewHolder holder, int position) {
        if (position > 11) {
            if (premiumApp != null && !premiumApp.isPremiumAvailable()) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getItem(int i) {
        // Always null; the fragment's click listener works from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup paret) {
        ViewHolder holder;

        // Inflation and sizing happen only for new views; recycled views keep the size set here.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.sticker_item, null);
            
            // Calculate padding once
            int padding = DeviceUtils.dpToPx(this.context, 5);
            
            holder = new ViewHolder();
            holder.image = (CustomSquareImageView) view.findViewById(R.id.sticker_view_item);
            holder.badge = view.findViewById(R.id.badge);
            holder.container = view.findViewById(R.id.bg_container);
            

            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            // Example: itemSize 360 and 5 dp converting to 15 px gives 360 - 30 = 330 px for width
            // and height.
            params.width = (int) itemSize - (padding * 2);
            holder.container.getLayoutParams().height = (int) itemSize - (padding * 2);
            
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Badge and image are reset on every call because a recycled view may still show another
        // position.
        updatePremiumBadge(holder, position);
        loadImage(stickers[position], holder.image);

        return view;
    }

    void loadImage(String currentStickerName, ImageView stickerView) {
        // thumbnail(0.1f) shows a tenth-size load first; the placeholder shows while loading and
        // image_error on failure.
        Glide.with(context)
                .load(JniUtils.decryptResourceJni(context,currentStickerName))
                .thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder(R.mipmap.iconplaceholder)
                .error(R.drawable.image_error)
                .into(stickerView);
    }

    /**
     * Caches the three child views looked up once per inflated cell.
     */
    public class ViewHolder {
        CustomSquareImageView image;
        ImageView badge;
        RelativeLayout container;
    }
}
