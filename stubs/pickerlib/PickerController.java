/*
 * Stand-in for the in-house media-picker library's pickerlib.PickerController, which is not
 * served: a header (back, title, "selected/max" counter, done), an optional gallery button and a
 * grid of the device's images (or videos) from MediaStore. A tap toggles an image while fewer than
 * the maximum (and fewer than the remaining daily count, when one is set) are selected; done hands
 * the selection to the listener. In SINGLE mode a tap hands its item over at once. A video longer
 * than the duration limit is refused (the selection listener is told) until premium lifts it.
 */
package pickerlib;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import options.ImageOptions;
import selection.SelectionOptions;

public class PickerController {
    public interface PickerListener {
        /** The gallery button was tapped. */
        void openGalleryPicker();

        /** Back was asked for while the grid is showing: the picker is done. */
        void onPickerVisible();

        /** A tap was refused because the remaining (daily) count is used up. */
        void onPickerProgress(int selectedCount);

        void onPermissionRefused(int requestCode);

        void onImageToggled(Uri uri, boolean isSelected);

        void onImagesPicked(ArrayList<Uri> imageUris);
    }

    private final PickerBuilder options;
    private final Context context;
    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private final ArrayList<Long> durations = new ArrayList<>();
    private final boolean video;
    private int durationLimit;
    private int maxSelection;
    private int remainingCount = -1;
    private LinearLayout root;
    private TextView counter, message;
    private final BaseAdapter adapter = new GridAdapter();

    PickerController(PickerBuilder options) {
        this.options = options;
        this.context = options.context;
        this.maxSelection = options.maxSelection;
        this.video = options.mediaType == PickerBuilder.MediaType.VIDEO;
        this.durationLimit = options.durationLimit;
    }

    /** Builds the view and lists the images. */
    public void init() {
        Typeface font = options.fontName == null ? null : Typeface.createFromAsset(context.getAssets(), options.fontName);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(icon(options.backIcon, "Back", v -> pause()));
        TextView title = new TextView(context);
        title.setText(video ? "Videos" : "Photos");
        title.setTextColor(options.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        title.setTypeface(font);
        title.setVisibility(options.showTitle ? View.VISIBLE : View.GONE);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        counter = new TextView(context);
        counter.setTextColor(options.counterColor);
        counter.setTypeface(font);
        counter.setVisibility(options.showCounter ? View.VISIBLE : View.GONE);
        header.addView(counter);
        header.addView(icon(options.doneIcon, "Done", v -> options.listener.onImagesPicked(new ArrayList<>(selected))));
        root.addView(header);

        if (options.showGalleryButton) {
            Button gallery = new Button(context);
            gallery.setText("Open gallery");
            gallery.setTextColor(options.galleryTextColor);
            int background = drawable(options.galleryBackground);
            if (background != 0) gallery.setBackgroundResource(background);
            gallery.setOnClickListener(v -> options.listener.openGalleryPicker());
            root.addView(gallery);
        }

        message = new TextView(context);
        message.setText(video ? "No videos found" : "No images found");
        message.setTextColor(options.messageColor);
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        GridView grid = new GridView(context);
        grid.setNumColumns(options.columns);
        grid.setHorizontalSpacing(dp(options.itemSpacing));
        grid.setVerticalSpacing(dp(options.itemSpacing));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        refresh();
    }

    public View getView() {
        return root;
    }

    /** Lists the images again (after a permission grant or a return to the screen). */
    public void refresh() {
        if (root == null) return;
        images.clear();
        durations.clear();
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(collection, columns, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                if (isSupported(cursor.getString(1))) {
                    images.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                    durations.add(video ? cursor.getLong(2) : 0L);
                }
            }
        } catch (RuntimeException e) {
            if (options.storage != null) options.storage.recordException(e, "Listing images failed");
        }
        selected.retainAll(images);
        message.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateCounter();
    }

    /** Back: the grid is the picker's only page, so the listener is told that it is done. */
    public void pause() {
        options.listener.onPickerVisible();
    }

    /** Premium lifts the remaining (daily) count. */
    public void enablePremium() {
        remainingCount = -1;
        durationLimit = -1;
        updateCounter();
    }

    /**
     * New limits: the most images one pick may hold and the remaining daily count (-1: no such
     * limit) and, for videos, the longest one in seconds (-1: no limit).
     */
    public void updateLimits(int maxSelection, int remainingCount, int durationLimit) {
        this.maxSelection = maxSelection;
        this.remainingCount = remainingCount;
        if (video) this.durationLimit = durationLimit;
        updateCounter();
    }

    /** Cell size; the grid sizes its cells from its columns and scale factor. */
    public void setSize(int width, int height) {
    }

    private void toggle(int position) {
        Uri uri = images.get(position);
        if (video && durationLimit >= 0 && durations.get(position) > durationLimit * 1000L) {
            if (options.selectionListener != null) options.selectionListener.onSelectionChanged(selected.size());
            return;
        }
        if (options.selectionMode == SelectionOptions.SelectionMode.SINGLE) {
            ArrayList<Uri> picked = new ArrayList<>();
            picked.add(uri);
            options.listener.onImagesPicked(picked);
            return;
        }
        boolean select = !selected.contains(uri);
        if (select && remainingCount >= 0 && selected.size() >= remainingCount) {
            options.listener.onPickerProgress(selected.size());
            return;
        }
        if (select && selected.size() >= maxSelection) {
            Toast.makeText(context, String.format(Locale.US, "You can select up to %d images", maxSelection), Toast.LENGTH_SHORT).show();
            return;
        }
        if (select) selected.add(uri);
        else selected.remove(uri);
        options.listener.onImageToggled(uri, select);
        adapter.notifyDataSetChanged();
        updateCounter();
    }

    private boolean isSupported(String name) {
        if (options.extensions == null) return true;
        if (name == null) return false;
        String lower = name.toLowerCase(Locale.US);
        for (String extension : options.extensions) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.US))) return true;
        }
        return false;
    }

    private void updateCounter() {
        if (counter != null) counter.setText(selected.size() + "/" + maxSelection);
    }

    private ImageButton icon(String name, String description, View.OnClickListener onClick) {
        ImageButton button = new ImageButton(context);
        button.setContentDescription(description);
        button.setImageResource(drawable(name));
        button.setColorFilter(options.headerColor);
        button.setBackground(null);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPadding(dp(options.iconPadding), dp(options.iconPadding), dp(options.iconPadding), dp(options.iconPadding));
        int padding = 2 * dp(options.iconPadding);
        button.setLayoutParams(new LinearLayout.LayoutParams(size(options.iconWidth, padding), size(options.iconHeight, padding)));
        button.setOnClickListener(onClick);
        return button;
    }

    private int size(int sizeDp, int extra) {
        return sizeDp < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(sizeDp) + extra;
    }

    private int drawable(String name) {
        return name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageOptions.ImageOptionsBuilder look = options.imageOptions;
            Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(look);
            Uri uri = images.get(position);
            Glide.with(context).load(uri).placeholder(drawable(look.placeholder)).error(drawable(look.errorImage))
                    .into(cell.image);
            if (look.showSelectionIcons) {
                cell.mark.setImageResource(drawable(selected.contains(uri) ? look.selectedIcon : look.unselectedIcon));
            }
            return cell;
        }
    }

    /** A grid cell as high as its width times the grid's scale factor. */
    private class Cell extends RelativeLayout {
        final ImageView image = new ImageView(context);
        final ImageView mark = new ImageView(context);

        Cell(ImageOptions.ImageOptionsBuilder look) {
            super(context);
            image.setScaleType(look.scaleType);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            LayoutParams params = new LayoutParams(size(look.iconWidth, 0), size(look.iconHeight, 0));
            params.setMargins(dp(look.iconMargin), dp(look.iconMargin), dp(look.iconMargin), dp(look.iconMargin));
            if (look.iconRule > 0) params.addRule(look.iconRule);
            addView(mark, params);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int height = options.cellScale.heightFor(MeasureSpec.getSize(widthSpec));
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
