package bindingadapter;

import android.view.View;

/** Binding adapter: shows a view or takes it out of the layout. */
public class PagBindingAdapter {
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
