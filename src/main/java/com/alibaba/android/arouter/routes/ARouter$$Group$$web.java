/*
 * Builds the table of typed extras for the web page activity and registers the activity under
 * "/web/Default" in group "web".
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenbefen.android.comp_webview.WebActivity;

import java.util.HashMap;
import java.util.Map;

/** Routes of group "web" (written by hand, as ARouter's compiler would), with the extras' types. */
public class ARouter$$Group$$web implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Maps each extra's name to ARouter's type kind, which tells autowiring how to read that
        // extra from the intent.
        Map<String, Integer> params = new HashMap<>();
        for (String s : new String[]{"url", "customPosition", "pageTransition", "uniqueSign", "title", "progressColor",
                "hgWebShareTitle", "hgWebShareContentUrl", "hgWebShareImgUrl", "hgWebShareBrief", "navBarColor"}) {
            // Kind 8 is String, so every name in this list is read as text.
            params.put(s, 8);
        }
        // Kind 6 is float, so the two size percentages may be fractional.
        params.put("widthPercent", 6);
        params.put("heightPercent", 6);
        for (String s : new String[]{"customWidth", "customHeight", "hiddenTitle", "forbiddenLeftSlid", "hideTopView",
                "hiddenFullButton", "showShareButton", "showOutlinkMenu", "showProgress", "showStatusBar"}) {
            // Kind 3 is int, used here also for on/off flags such as hiddenTitle, so they are read
            // as numbers, not booleans.
            params.put(s, 3);
        }
        atlas.put("/web/Default", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class,
                "/web/Default", "web", params, -1, -2147483648));
    }
}
