package render;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hoge.webview_java.framework.external.HogeWebView;
import com.zenbefen.android.lib_architecture.model.ImageRenderModel;
import com.zenbefen.android.lib_hogeview.model.RenderBean;

import org.json.JSONObject;

import json.JsonUtils;
import util.ImageLoader;

/**
 * Makes the native view for one item a page lays over itself: an image shows the item's material (the image
 * materials in order, [index] picks one), a text shows the page argument under the item's name. A view made before
 * for the same name is handed back, to be moved.
 */
public final class RenderViewFactory {
    private RenderViewFactory() {}

    public static View createView(HogeWebView webView, RenderBean.Item item, JSONObject arguments, int index,
                                  String imageModels, int width, int height) {
        View made = webView.findViewWithTag(item.name);
        if (made != null) return made;
        if ("image".equals(item.type)) {
            ImageRenderModel[] images = JsonUtils.fromJson(imageModels, ImageRenderModel[].class);
            if (index < 0 || index >= images.length || images[index].getUrl() == null) return null;
            ImageView image = new ImageView(webView.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.INSTANCE.load(webView.getContext(), images[index].getUrl(), image, null);
            made = image;
        } else if ("text".equals(item.type)) {
            TextView text = new TextView(webView.getContext());
            text.setText(arguments.optString(item.name));
            made = text;
        } else {
            return null;
        }
        made.setTag(item.name);
        return made;
    }
}
