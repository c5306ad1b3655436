/*
 * Base for a drawer layout binding that passes the binding component, root and local field count
 * up to ViewDataBinding. It keeps the root layout and pager views that a subclass reads from its
 * mapped bindings.
 */
package app.binding.home;

import android.view.View;

public abstract class AbstractDrawerBinding extends androidx.databinding.ViewDataBinding {
    // views
    public final com.zenbefen.android.lib_hogeview.view.HogeDrawerPager drawerPager;
    public final androidx.constraintlayout.widget.ConstraintLayout drawerRoot;
    // variables
    public viewmodel.DrawerViewModel viewModel;


    /**
     * Takes the root layout before the pager, the reverse of the field order, and DrawerBinding
     * passes its slots in that order.
     */
    public AbstractDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout drawerRoot
        , com.zenbefen.android.lib_hogeview.view.HogeDrawerPager drawerPager
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.drawerPager = drawerPager;
        this.drawerRoot = drawerRoot;
    }

}
