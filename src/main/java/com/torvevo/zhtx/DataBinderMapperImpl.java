/*
 * Resolves layouts to binding classes for androidx data binding. getLayoutId turns a root view's
 * tag, such as "layout/snack_bar_0", into the layout's resource id. getDataBinder turns a layout
 * id and its inflated root view into that layout's binding object, passing the component through.
 * Layouts not listed give 0 and null.
 */
package com.torvevo.zhtx;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Maps each data-binding layout to the app's binding class for it. */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Layout ids are compared in a chain of ifs, and the first match builds the binding.
        if (layoutId == R.layout.dialog_privacy) {
            return new app.binding.ui.PrivacyDialogBinding(component, view);
        }
        if (layoutId == R.layout.layout_splash_pager) {
            return new app.binding.home.SplashPagerBinding(component, view);
        }
        if (layoutId == R.layout.activity_home) {
            return new app.binding.home.DrawerBinding(component, view);
        }
        if (layoutId == R.layout.recycler_item_home_advertisement) {
            return new app.binding.ui.VideoAdBinding(component, view);
        }
        if (layoutId == R.layout.layout_web) {
            return new databinding.LayoutWebBinding(component, view);
        }
        if (layoutId == R.layout.fragment_home_tab) {
            return new app.binding.home.TabFragmentBinding(component, view);
        }
        if (layoutId == R.layout.layout_bottom_tab) {
            return new app.binding.home.BottomTabBinding(component, view);
        }
        if (layoutId == R.layout.snack_bar) {
            return new app.binding.ui.BannerStyleBinding(component, view);
        }
        return null;
    }

    /**
     * The overload for layouts bound through several root views always returns null here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The tag is compared as the receiver of equals on each literal, so a null or unmatched
        // tag falls through to 0.
        if ("layout/dialog_privacy_0".equals(tag)) {
            return R.layout.dialog_privacy;
        }
        if ("layout/layout_splash_pager_0".equals(tag)) {
            return R.layout.layout_splash_pager;
        }
        if ("layout/activity_home_0".equals(tag)) {
            return R.layout.activity_home;
        }
        if ("layout/recycler_item_home_advertisement_0".equals(tag)) {
            return R.layout.recycler_item_home_advertisement;
        }
        if ("layout/fragment_home_tab_0".equals(tag)) {
            return R.layout.fragment_home_tab;
        }
        if ("layout/layout_bottom_tab_0".equals(tag)) {
            return R.layout.layout_bottom_tab;
        }
        if ("layout/snack_bar_0".equals(tag)) {
            return R.layout.snack_bar;
        }
        return 0;
    }

    /**
     * No BR ids are mapped, so every id converts to null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
