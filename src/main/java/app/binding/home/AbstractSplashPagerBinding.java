/*
 * Base for the splash pager layout binding, which has no bound variables: it forwards the binding
 * component, root and local field count to ViewDataBinding and keeps the splash pager and its
 * bouncing container as final fields for callers to use directly.
 */
package app.binding.home;

import android.view.View;

public abstract class AbstractSplashPagerBinding extends androidx.databinding.ViewDataBinding {
    public final com.zenbefen.android.lib_architecture.interceptor.launcher.custom.CustomSplashPagerLayout splashPager;
    public final com.zenbefen.android.lib_hogeview.custom.BouncingRelativeLayout bouncingLayout;

    public AbstractSplashPagerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenbefen.android.lib_architecture.interceptor.launcher.custom.CustomSplashPagerLayout splashPager
        , com.zenbefen.android.lib_hogeview.custom.BouncingRelativeLayout bouncingLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.splashPager = splashPager;
        this.bouncingLayout = bouncingLayout;
    }

}
