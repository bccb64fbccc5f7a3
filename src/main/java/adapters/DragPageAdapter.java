/*
 * Feeds a drag-and-drop list of page thumbnails, where each list item pairs a Long id with a live
 * page view. Binding an item renders that view into small previews plus a checkbox icon. Sticker
 * pages show their image child, cropped to the area the drawable is drawn in. Bordered pages show
 * their background colour or tiled texture, with their text child drawn on top. Tapping the
 * checkbox flips the page's checked state through the page itself and then asks the hosting
 * PosterActivity's controller to refresh, so the activity passed in must be a PosterActivity.
 */
package adapters;

import app.ui2.BorderedStickerView;

import sticker.StickerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.woxthebox.draglistview.DragItemAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DragPageAdapter extends DragItemAdapter {
    Activity activity;
    /**
     * columnCount and flag are only forwarded to DragItemAdapter.ViewHolder in each holder's
     * constructor; the adapter does not use either value otherwise.
     */
    private int columnCount;
    private boolean flag;
    private int layoutRes;

    class PageViewHolder extends DragItemAdapter.ViewHolder {
        ImageView overlay;
        ImageView preview;
        TextView title;
        ImageView toggle;

        PageViewHolder(View itemView) {
            super(itemView, DragPageAdapter.this.columnCount, DragPageAdapter.this.flag);
            this.title = (TextView) itemView.findViewById(R.id.slide_title);
            this.preview = (ImageView) itemView.findViewById(R.id.slide_preview);
            this.overlay = (ImageView) itemView.findViewById(R.id.slide_text_preview);
            this.toggle = (ImageView) itemView.findViewById(R.id.statusIcon);
        }

        @Override
        public void onItemClicked(View itemView) {
        }

        @Override
        public boolean onItemLongClicked(View itemView) {
            // Returning true reports the long click as handled.
            return true;
        }
    }

    public DragPageAdapter(Activity activity, ArrayList list, int layoutId, int columnCount, boolean useDragDrop) {
        this.layoutRes = layoutId;
        this.columnCount = columnCount;
        this.activity = activity;
        this.flag = useDragDrop;
        // The list is stored through setItemList and read back everywhere else as mItemList.
        setItemList(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Each item must be a Pair whose first is a Long, or the unboxing cast throws; this value
        // is the id reported to DragItemAdapter.
        return (Long) ((Pair) mItemList.get(position)).first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPage((PageViewHolder) holder, position);
    }

    public void bindPage(final PageViewHolder holder, final int position) {
        // Lets DragItemAdapter do its own binding before the previews are filled.
        super.onBindViewHolder(holder, position);
        final View page = (View) ((Pair) mItemList.get(position)).second;
        try {
            if (page instanceof StickerView) {
                // Child 1 of a sticker page is drawn at its laid-out size and must be an
                // ImageView. A zero width or height makes createBitmap throw, and the error lands
                // in the catch below.
                View view = ((StickerView) page).getChildAt(1);
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                Matrix imageMatrix = ((ImageView) view).getImageMatrix();
                float[] matValues = new float[9];
                imageMatrix.getValues(matValues);
                // Entries 0 and 4 of the 3x3 image matrix are the x and y scale applied to the
                // drawable.
                float scaleX = matValues[0];
                float scaleY = matValues[4];
                Drawable drawable = ((ImageView) view).getDrawable();
                int orgWidth = drawable.getIntrinsicWidth();
                int orgHeight = drawable.getIntrinsicHeight();
                // Crop the rendered view to the centred, scaled drawable.
                int width = Math.round(((float) orgWidth) * scaleX);
                int height = Math.round(((float) orgHeight) * scaleY);
                // Example: a 400x300 view showing a 200x100 drawable at scale 1.5 gives width 300
                // and height 150, so the crop starts at (50, 75). A scaled size larger than the
                // view makes the crop throw.
                holder.preview.setImageBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height));
                // Copies any horizontal flip of the sticker image onto the preview.
                holder.preview.setRotationY(view.getRotationY());
                holder.preview.setTag(mItemList.get(position));
                // Holders are recycled, so the alpha and overlay left over from a bordered page
                // are reset here; sticker pages have no overlay.
                holder.preview.setAlpha(1.0f);
                holder.overlay.setImageBitmap(null);
            }
            if (page instanceof BorderedStickerView) {
                // A non-zero background colour takes precedence over any background drawable.
                if (((BorderedStickerView) page).getTextInfo().getBgColor() != 0) {
                    Bitmap color = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                    new Canvas(color).drawColor(((BorderedStickerView) page).getTextInfo().getBgColor());
                    holder.preview.setImageBitmap(color);
                    // bgAlpha is on a 0-255 scale, so 128 gives an alpha of about 0.5.
                    holder.preview.setAlpha(((float) ((BorderedStickerView) page).getTextInfo().getBgAlpha()) / 255.0f);
                } else if (((BorderedStickerView) page).getTextInfo().getBgDrawable().equals("0")) {
                    holder.preview.setAlpha(1.0f);
                    holder.preview.setImageResource(R.drawable.ic_add_white_24dp);
                } else {
                    // Otherwise the name is looked up as a drawable in this app's package and
                    // tiled into a 150x150 preview.
                    holder.preview.setImageBitmap(ImageUtils.getTiledBitmap(this.activity, this.activity.getResources().getIdentifier(((BorderedStickerView) page).getTextInfo().getBgDrawable(), "drawable", this.activity.getPackageName()), 150, 150));
                    holder.preview.setAlpha(((float) ((BorderedStickerView) page).getTextInfo().getBgAlpha()) / 255.0f);
                }
                // Child 2 of a bordered page is drawn at its own size as the overlay above the
                // background preview.
                View view2 = ((BorderedStickerView) page).getChildAt(2);
                Bitmap bitmap2 = Bitmap.createBitmap(view2.getWidth(), view2.getHeight(), Bitmap.Config.ARGB_8888);
                view2.draw(new Canvas(bitmap2));
                holder.overlay.setImageBitmap(bitmap2);
            }
        } catch (Exception e) {
            // Failures are logged and the previews cleared; the toggle is still bound below.
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
            holder.preview.setImageBitmap(null);
            holder.overlay.setImageBitmap(null);
        }
        // Each branch sets the icon only for its own page type, so a page of neither type keeps
        // whatever icon the recycled holder showed last.
        if ((page instanceof StickerView) && ((StickerView) page).checked) {
            holder.toggle.setImageResource(R.drawable.check);
        } else if (page instanceof StickerView) {
            holder.toggle.setImageResource(R.drawable.uncheck);
        }
        if ((page instanceof BorderedStickerView) && ((BorderedStickerView) page).checked) {
            holder.toggle.setImageResource(R.drawable.check);
        } else if (page instanceof BorderedStickerView) {
            holder.toggle.setImageResource(R.drawable.uncheck);
        }
        // A new listener is set on every bind and captures this position's page, so a recycled
        // holder never toggles the page it showed before.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After either branch, the listener casts the activity to PosterActivity and calls
                // controller.refresh(false).
                if (page instanceof StickerView) {
                    // The stored state is whatever applyChecked returns, while the icon is set
                    // from the requested state.
                    if (((StickerView) page).checked) {
                        ((StickerView) page).checked = ((StickerView) page).applyChecked(false);
                        holder.toggle.setImageResource(R.drawable.uncheck);
                    } else {
                        ((StickerView) page).checked = ((StickerView) page).applyChecked(true);
                        holder.toggle.setImageResource(R.drawable.check);
                    }
                }
                if (page instanceof BorderedStickerView) {
                    if (((BorderedStickerView) page).checked) {
                        ((BorderedStickerView) page).checked = ((BorderedStickerView) page).applyChecked(false);
                        holder.toggle.setImageResource(R.drawable.uncheck);
                    } else {
                        ((BorderedStickerView) page).checked = ((BorderedStickerView) page).applyChecked(true);
                        holder.toggle.setImageResource(R.drawable.check);
                    }
                }
                ((PosterActivity) DragPageAdapter.this.activity).controller.refresh(false);
            }
        });
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id given to the constructor without attaching it to the parent.
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false));
    }
}
