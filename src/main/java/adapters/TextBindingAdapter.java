package adapters;

import com.zenbefen.android.lib_hogeview.view.HogeTextView;

/** Binding adapter: a text view's text. */
public class TextBindingAdapter {
    public static void bindText(HogeTextView view, String text) {
        view.setText(text);
    }
}
