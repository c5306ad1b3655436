/*
 * setAdapter rebuilds the bar from scratch: old tabs are removed, then one centered TextView per
 * adapter position is added with weight 1, so three titles each get a third of the width. A null
 * adapter leaves the bar empty. Nothing here reacts to later adapter changes; calling setAdapter
 * again rebuilds the tabs.
 */
package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import tab.TabAdapter;

/** The home tab bar: one equal-width tab per title of its adapter. */
public class BottomTabView extends LinearLayout {
    private TabAdapter<?> adapter;

    public BottomTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public TabAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TabAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getTitle(i));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
