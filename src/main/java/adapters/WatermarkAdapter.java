/*
 * Shows a grid of watermark images, one per path, each loaded with Glide from the value
 * JniUtils.decryptResourceJni returns for that path. Rows past the first twelve show a lock icon
 * when the application object is an AddWatermarkApplication that reports premium as unavailable.
 * Rows are recycled through a holder kept in the view's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.utility.CustomSquareImageView;
import com.bumptech.glide.Glide;

public class WatermarkAdapter extends BaseAdapter {
    /**
     * Stays null when the application context is not an AddWatermarkApplication, and then no row
     * shows the lock.
     */
    private AddWatermarkApplication application = null;
    private Context context;
    LayoutInflater inflater;
    String[] paths;

    public class WatermarkViewHolder {
        CustomSquareImageView image;
        ImageView lockIcon;

        public WatermarkViewHolder() {
        }
    }

    public WatermarkAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
        if (this.context.getApplicationContext() instanceof AddWatermarkApplication) {
            this.application = (AddWatermarkApplication) this.context.getApplicationContext();
        }
    }

    @Override
    public int getCount() {
        return this.paths.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so callers can only go by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatermarkViewHolder holder;
        View v = convertView;
        if (v == null) {
            // Inflated with no parent, so the root layout params from the XML are not applied.
            v = LayoutInflater.from(this.context).inflate(R.layout.item_watermark, null);
            holder = new WatermarkViewHolder();
            holder.image = (CustomSquareImageView) v.findViewById(R.id.watermarkImage);
            holder.lockIcon = (ImageView) v.findViewById(R.id.statusIcon);
            v.setTag(holder);
        } else {
            holder = (WatermarkViewHolder) v.getTag();
        }
        Glide.with(this.context).load(JniUtils.decryptResourceJni(this.context, this.paths[position])).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.not_available).error(R.drawable.ic_grid).into(holder.image);
        // Items after the first twelve show a lock unless premium is available.
        if (position > 11 && this.application != null && !this.application.isPremiumAvailable()) {
            // 0 is View.VISIBLE and 8 is View.GONE, so a hidden lock takes no space.
            holder.lockIcon.setVisibility(0);
        } else {
            holder.lockIcon.setVisibility(8);
        }
        return v;
    }
}
