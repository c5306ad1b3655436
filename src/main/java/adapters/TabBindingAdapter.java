package adapters;

import android.graphics.drawable.Drawable;

import com.zenbefen.android.lib_hogeview.view.BottomTabView;

/** Binding adapter: the tab bar's background picture, when the config gives one. */
public class TabBindingAdapter {
    public static void bindDrawable(BottomTabView view, Drawable drawable) {
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }
}
