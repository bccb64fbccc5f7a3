/*
 * Shows one StyleItem as a row with its title, its icon drawable, and a text color and background
 * that follow its selected flag. bind stores the item, and onClick hands that stored item to the
 * weakly held ColorSelectionListener, so taps report nothing until bind has run with a non-null
 * item.
 */
package app.watermark.editor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class ColorListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    StyleItem item = null;

    WeakReference listenerRef;

    private ImageView iconView;
    private TextView labelView;
    private LinearLayout backgroundLayout;
    private ImageView checkIcon;

    public ColorListViewHolder(View layoutView, ColorSelectionListener listener) {
        super(layoutView);
        iconView = (ImageView) layoutView.findViewById(R.id.item_icon);
        labelView = (TextView) layoutView.findViewById(R.id.item_label);
        // Marquee ellipsizing only scrolls while a TextView is selected, so the label is marked
        // selected once here.
        labelView.setSelected(true);
        labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        backgroundLayout = (LinearLayout) layoutView.findViewById(R.id.item_background);
        checkIcon = (ImageView) layoutView.findViewById(R.id.item_check);
        iconView.setBackgroundColor(layoutView.getResources().getColor(R.color.main_dark_color));
        listenerRef = new WeakReference(listener);
        layoutView.setOnClickListener(this);
    }

    /**
     * Chooses a text color and background drawable pair by selection state, both resolved against
     * the item view's resources.
     */
    private void applySelected(boolean selected) {
        int textColor = selected ? R.color.style_text_selected : R.color.style_text;
        labelView.setTextColor(itemView.getResources().getColor(textColor));
        int bgRes = selected ? R.drawable.style_item_selected : R.drawable.style_item_unselected;
        backgroundLayout.setBackgroundResource(bgRes);
    }

    public void bind(StyleItem item) {
        // A null item leaves the stored item and the views untouched, so a recycled holder keeps
        // showing and reporting its previous row.
        if (item != null) {
            this.item = item;
            labelView.setText(item.getTitle());
            // getIconResId must be a valid drawable id, or Resources.getDrawable throws
            // Resources.NotFoundException.
            Drawable iconDrawable = itemView.getResources().getDrawable(item.getIconResId());
            iconView.setImageDrawable(iconDrawable);
            applySelected(item.isSelected());
        } else {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (listenerRef != null && listenerRef.get() != null && this.item != null) {
            ((ColorSelectionListener)listenerRef.get()).onColorSelected(this.item);
        }
    }
}
