/*
 * Renders one ColorStyle as a list row with a label, a selection bar, a type icon and a delete
 * button, and reports taps to a weakly held StyleClickListener. bind stores the style and sets
 * every view from its fields. A row tap sends onStyleSelected and a delete tap sends
 * onStyleDelete, each only after a non-null style has been bound.
 */
package app.watermark.editor;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import java.lang.ref.WeakReference;

public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ColorStyle style = null;

    private final ImageView iconView;
    private final TextView labelView;
    private final RelativeLayout barLayout;
    private final RelativeLayout rowLayout;
    WeakReference listenerRef;
    private final ImageView deleteButton;
    public StyleViewHolder(View rowView, StyleClickListener listener) {
        super(rowView);
        iconView = (ImageView) rowView.findViewById(R.id.item_icon);
        labelView = (TextView) rowView.findViewById(R.id.item_label);
        barLayout = (RelativeLayout) rowView.findViewById(R.id.item_bar);
        labelView.setSelected(true);
        rowLayout = (RelativeLayout) rowView.findViewById(R.id.item_background);
        deleteButton = (ImageView) rowView.findViewById(R.id.item_check);
        this.listenerRef = new WeakReference(listener);
        rowView.setOnClickListener(this);
        // Taps on the delete button are consumed by this listener rather than the row's onClick,
        // so a delete does not also trigger a selection.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null && style != null) {
                    ((StyleClickListener)listenerRef.get()).onStyleDelete(style);
                }
            }
        });

    }

    private void setBarBackground(boolean selected) {
        int i = selected ? R.drawable.style_bar_selected : R.drawable.style_bar_unselected;
        barLayout.setBackgroundResource(i);
    }


    private void setDeleteVisible(boolean z) {
        deleteButton.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void bind(ColorStyle style) {

        if (style != null) {
            this.style = style;
            // Example: with durationValue 0, a title that names a string resource shows that
            // resource's text. If no resource has that name, getIdentifier returns 0 and getString
            // throws Resources.NotFoundException.
            if (style.getDurationValue() == 0) {
                String title = style.getTitle();
                int resId = this.itemView.getResources().getIdentifier(title, "string",
                        this.itemView.getContext().getPackageName());
                String mString = this.itemView.getResources().getString(resId);
                this.labelView.setText(mString);
            } else {
                this.labelView.setText(style.getTitle());
            }
            // Only styleScale 1 counts as selected, for the bar here and for the icon below.
            setBarBackground(style.getStyleScale() == 1);
            // The delete button shows only for durationValue 1; for any other value it is GONE and
            // takes no space.
            setDeleteVisible(style.getDurationValue() == 1 ? true : false);
            this.itemView.getContext().getResources()
                    .getIdentifier(style.getIconName(), "drawable", this.itemView.getContext().getPackageName());
            // styleType must be non-null; anything other than FREESTYLE or CROSS falls through to
            // the tile icons.
            if (style.getStyleType().equals("FREESTYLE")) {
                iconView.setBackgroundResource(style.getStyleScale() == 1 ? R.drawable.freestyle_icon_selected : R.drawable.freestyle_icon_unselected);
            } else if (style.getStyleType().equals("CROSS")) {
                iconView.setBackgroundResource(style.getStyleScale() == 1 ? R.drawable.cross_icon_selected : R.drawable.cross_icon_unselected);
            } else {
                iconView.setBackgroundResource(style.getStyleScale() == 1 ? R.drawable.tile_icon_selected : R.drawable.tile_icon_unselected);
            }
        } else {
            return ;
        }
    }

    @Override
    public void onClick(View v) {

        if (listenerRef != null && listenerRef.get() != null && style!=null) {
            ((StyleClickListener) listenerRef.get()).onStyleSelected(style);
        } else {
            return;
        }
    }

}
