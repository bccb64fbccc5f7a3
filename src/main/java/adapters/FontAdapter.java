/*
 * Lists font choices for an AdapterView, showing the word "Text" in each font and a button-shaped
 * background behind the selected row. Entry 0 uses the system default typeface, and every other
 * entry is loaded from assets by its path. setSelectedPosition moves the highlight and redraws all
 * rows.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;

public class FontAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the default-typeface entry is highlighted until setSelectedPosition is
     * called.
     */
    int selectedPosition = 0;
    private Context context;
    private final String[] fontNames;

    public class FontViewHolder {
        RelativeLayout container;
        TextView label;

        public FontViewHolder() {
        }
    }

    public FontAdapter(Context context, String[] font) {
        this.context = context;
        this.fontNames = font;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return this.fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;
        View v = convertView;
        // The string is Context.LAYOUT_INFLATER_SERVICE; the inflater is fetched on every call,
        // though only new rows use it.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        if (v == null) {
            v = inflater.inflate(R.layout.item_font, null);
            holder = new FontViewHolder();
            holder.container = (RelativeLayout) v.findViewById(R.id.watermark_image_holder);
            holder.label = (TextView) v.findViewById(R.id.txt_font);
            // The sample text is set once for each new row, and recycled rows keep it.
            holder.label.setText("Text");
            v.setTag(holder);
        } else {
            holder = (FontViewHolder) v.getTag();
        }
        // The first entry is the system default typeface; the others are asset font files.
        if (position == 0) {
            holder.label.setTypeface(Typeface.DEFAULT);
        } else {
            Log.e("position", "" + position);
            // The typeface is created from the asset file on every bind, and a missing asset makes
            // createFromAsset throw.
            holder.label.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fontNames[position]));
        }
        if (position == this.selectedPosition) {
            holder.label.setBackgroundResource(R.drawable.button_shape);
        } else {
            // Colour 0 is transparent, which clears a highlight left on a recycled row.
            holder.label.setBackgroundColor(0);
        }
        return v;
    }
}
