/*
 * Adds the one route of group "launcher", the splash scheme activity, to the atlas that ARouter
 * fills once the group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenbefen.android.lib_architecture.interceptor.launcher.SplashSchemeActivity;

import java.util.HashMap;
import java.util.Map;

/** Routes of group "launcher" (written by hand, as ARouter's compiler would). */
public class ARouter$$Group$$launcher implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // Its one typed extra, "urlScheme", has kind 8, which ARouter autowires as a String; -1 is
        // the priority and Integer.MIN_VALUE the extra flags.
        atlas.put("/launcher/splashScheme", RouteMeta.build(RouteType.ACTIVITY, SplashSchemeActivity.class,
                "/launcher/splashscheme", "launcher", new HashMap<String, Integer>() {{
                    put("urlScheme", 8);
                }}, -1, -2147483648));
    }
}
