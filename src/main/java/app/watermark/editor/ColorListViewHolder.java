package app.watermark.editor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Remembers the last bound item so a click can report it. Clicks before the first bind are
 * ignored.
 */
public class ColorListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    StyleItem item = null;

    WeakReference listenerRef;

    private ImageView iconView;
    private TextView labelView;
    private LinearLayout backgroundLayout;
    private ImageView checkIcon;

    public ColorListViewHolder(View layoutView, ColorSelectionListener listener) {
        super(layoutView);
        iconView = (ImageView) layoutView.findViewById(2131362951);
        labelView = (TextView) layoutView.findViewById(2131362959);
        // A marquee only scrolls while the TextView is selected, so without this, long labels
        // would stay still.
        labelView.setSelected(true);
        labelView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        backgroundLayout = (LinearLayout) layoutView.findViewById(2131362132);
        checkIcon = (ImageView) layoutView.findViewById(2131362112);
        iconView.setBackgroundColor(layoutView.getResources().getColor(2131099723));
        listenerRef = new WeakReference(listener);
        layoutView.setOnClickListener(this);
    }

    private void applySelected(boolean selected) {
        // Both text color and background are set on every call, so a recycled row never keeps the
        // previous item's selection look.
        int textColor = selected ? 2131100518 : 2131099685;
        labelView.setTextColor(itemView.getResources().getColor(textColor));
        int bgRes = selected ? 2131230895 : 2131230896;
        backgroundLayout.setBackgroundResource(bgRes);
    }

    public void bind(StyleItem item) {
        // A null item leaves the previous item, label, icon and selection state in place.
        if (item != null) {
            this.item = item;
            labelView.setText(item.getTitle());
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
