/*
 * Stand-in for TabHost of the in-house view library (com.msl.demo.view), which is not served: a row
 * of tabs of equal width; a tap tells the listener which tab, and the selected tab is drawn light
 * on dark blue, the others on dark grey.
 */
package com.msl.demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabHost extends LinearLayout {
    public interface OnTabClickListener {
        void onTabClick(int position, String tabName);
    }

    private OnTabClickListener listener;

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Adds a tab one tabCount-th of width wide and height high. */
    public void addTab(final String title, int width, int height, int tabCount) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(0xFFFFFFFF);
        tab.setBackgroundColor(0xFF37474F);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTabClick(indexOfChild(tab), title);
                }
            }
        });
        addView(tab, new LayoutParams(width / tabCount, height));
    }

    public void setTabSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == position ? 0xFF1565C0 : 0xFF37474F);
        }
    }

    public void removeAllTabs() {
        removeAllViews();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }
}
