package com.zenbefen.android.lib_hogeview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import drawer.DrawerAction;
import drawer.DrawerAdapterItem;

/**
 * The home pager: a left drawer, the main page and a right drawer side by side. A drawer whose
 * mode is {@link #MODE_LOCKED_CLOSED} is never paged to.
 */
public class HogeDrawerPager extends FrameLayout {
    public static final int MODE_UNLOCKED = 0;
    public static final int MODE_LOCKED_CLOSED = 1;

    private final ViewPager2 pager;
    private DrawerAdapterItem adapter;
    private int leftDrawerMode = MODE_UNLOCKED;
    private int rightDrawerMode = MODE_UNLOCKED;

    public HogeDrawerPager(Context context) {
        this(context, null);
    }

    public HogeDrawerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        pager.setId(View.generateViewId());
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setUserInputEnabled(boolean enabled) {
        pager.setUserInputEnabled(enabled);
    }

    public void setOffScreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter != null) {
            int main = adapter.mainIndex();
            if (item < main && leftDrawerMode == MODE_LOCKED_CLOSED || item > main && rightDrawerMode == MODE_LOCKED_CLOSED) {
                return;
            }
        }
        pager.setCurrentItem(item, smoothScroll);
    }

    /** Closes the drawer the action names, if it is the one open: the main page comes back. */
    public void setDrawerState(DrawerAction action) {
        if (adapter == null) {
            return;
        }
        int main = adapter.mainIndex();
        int current = pager.getCurrentItem();
        if (action == DrawerAction.LEFT_CLOSE && current < main || action == DrawerAction.RIGHT_CLOSE && current > main) {
            pager.setCurrentItem(main, true);
        }
    }

    public void setLeftDrawerMode(int mode) {
        leftDrawerMode = mode;
    }

    public void setRightDrawerMode(int mode) {
        rightDrawerMode = mode;
    }

    /** Shows the pages of {@code item}, on its main page. */
    public void setDrawerAdapter(DrawerAdapterItem item) {
        adapter = item;
        pager.setAdapter(item);
        if (item != null) {
            pager.setCurrentItem(item.mainIndex(), false);
        }
    }
}
