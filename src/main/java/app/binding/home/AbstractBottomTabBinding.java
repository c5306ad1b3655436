/*
 * Holds the views and view model for a bottom-tab layout on top of the data binding base class.
 * The constructor hands the binding component, root and local field count to ViewDataBinding, then
 * keeps the three views a subclass passes in. The subclass implements setViewModel, which fills
 * viewModel and schedules a rebind.
 */
package app.binding.home;

import android.view.View;

public abstract class AbstractBottomTabBinding extends androidx.databinding.ViewDataBinding {
    // views
    public final com.zenbefen.android.lib_hogeview.view.BottomTabView tabView;
    public final com.zenbefen.android.lib_hogeview.view.HogeImageView bumpImage;
    public final androidx.constraintlayout.widget.ConstraintLayout tabRoot;
    // variables
    public viewmodel.BottomTabViewModel viewModel;


    public AbstractBottomTabBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_hogeview.view.BottomTabView tabView
        , com.zenbefen.android.lib_hogeview.view.HogeImageView bumpImage
        , androidx.constraintlayout.widget.ConstraintLayout tabRoot
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabView = tabView;
        this.bumpImage = bumpImage;
        this.tabRoot = tabRoot;
    }
    public abstract void setViewModel(viewmodel.BottomTabViewModel viewModel);

}
