/*
 * Base for a banner layout binding with no bound variables. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding, then keeps six views supplied by a
 * subclass: the banner, its indicator, the drag container, the slider and tiled containers and the
 * close image.
 */
package app.binding.ui;

import android.view.View;

public abstract class AbstractBannerBinding extends androidx.databinding.ViewDataBinding {
    public final com.youth.banner.Banner bannerView;
    public final com.zenbefen.android.lib_hogeview.custom.InterceptDragFrameLayout dragContainer;
    public final com.youth.banner.indicator.RectangleIndicator indicator;
    public final android.widget.LinearLayout sliderContainer;
    public final com.zenbefen.android.lib_hogeview.view.HogeImageView closeImage;
    public final android.widget.LinearLayout tiledContainer;

    /**
     * The parameter order is banner, drag container, indicator, slider container, close image,
     * tiled container; BannerStyleBinding passes bindings[3], [0], [4], [1], [2] and [5] in that
     * order.
     */
    public AbstractBannerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.youth.banner.Banner bannerView
        , com.zenbefen.android.lib_hogeview.custom.InterceptDragFrameLayout dragContainer
        , com.youth.banner.indicator.RectangleIndicator indicator
        , android.widget.LinearLayout sliderContainer
        , com.zenbefen.android.lib_hogeview.view.HogeImageView closeImage
        , android.widget.LinearLayout tiledContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bannerView = bannerView;
        this.dragContainer = dragContainer;
        this.indicator = indicator;
        this.sliderContainer = sliderContainer;
        this.closeImage = closeImage;
        this.tiledContainer = tiledContainer;
    }

}
