/*
 * Stand-in for the MaterialTabs library (it.neokree.materialtabs), which no registry serves: a row
 * of tabs of equal width; a tap selects a tab and tells its listener.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.getView().setOnClickListener(v -> {
            MaterialTab previous = selected >= 0 ? tabs.get(selected) : null;
            setSelectedNavigationItem(tab.position);
            if (previous == tab) {
                if (tab.listener != null) tab.listener.onTabReselected(tab);
                return;
            }
            if (previous != null && previous.listener != null) previous.listener.onTabUnselected(previous);
            if (tab.listener != null) tab.listener.onTabSelected(tab);
        });
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setSelectedNavigationItem(selected < 0 ? 0 : selected);
    }

    /** Shows the tab at this position as the selected one. */
    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) tab.setActive(tab.position == position);
    }
}
