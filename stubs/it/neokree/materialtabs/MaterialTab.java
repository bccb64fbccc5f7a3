/*
 * Stand-in for the MaterialTabs library (it.neokree.materialtabs), which no registry serves: one
 * tab of a MaterialTabHost, a text label.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    private final TextView text;
    MaterialTabListener listener;
    int position;

    /**
     * The hasIcon argument is ignored in this stub, which always builds a text label; in the
     * MaterialTabs library, true makes an icon tab instead.
     */
    public MaterialTab(Context context, boolean hasIcon) {
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
    }

    public MaterialTab setText(CharSequence title) {
        text.setText(title);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    TextView getView() {
        return text;
    }

    void setActive(boolean active) {
        text.setAlpha(active ? 1f : 0.6f);
        text.setBackgroundColor(active ? 0x33FFFFFF : Color.TRANSPARENT);
    }
}
