package pag;

import org.libpag.PAGFile;
import org.libpag.PAGView;

/** Binding adapter: a PAG animation from the app's assets as a PAGView's source. */
public class PagBindingAdapter {
    public static void bindSource(PAGView view, String assetPath) {
        view.setComposition(assetPath == null ? null : PAGFile.Load(view.getContext().getAssets(), assetPath));
    }
}
