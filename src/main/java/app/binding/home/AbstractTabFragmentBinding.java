/*
 * Base for the tab fragment layout binding, which shares BottomTabViewModel with the bottom-tab
 * binding. After ViewDataBinding is set up with the root and local field count, it keeps the tab
 * view, the content layout and the root layout. The viewModel field is filled by the subclass
 * setter before a rebind.
 */
package app.binding.home;

import android.view.View;

public abstract class AbstractTabFragmentBinding extends androidx.databinding.ViewDataBinding {
    // views
    public final com.zenbefen.android.lib_hogeview.view.BottomTabView tabView;
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // variables
    public viewmodel.BottomTabViewModel viewModel;


    public AbstractTabFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_hogeview.view.BottomTabView tabView
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , androidx.constraintlayout.widget.ConstraintLayout rootLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabView = tabView;
        this.contentLayout = contentLayout;
        this.rootLayout = rootLayout;
    }

}
