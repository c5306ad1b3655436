/*
 * Adds the one route of group "home", an activity at "/home/default", to the atlas that ARouter
 * fills once the group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenbefen.android.mod_home.activity.HomeActivity;

import java.util.Map;

/** Routes of group "home" (written by hand, as ARouter's compiler would). */
public class ARouter$$Group$$home implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // No typed extras are declared; -1 is the priority and -2147483648 (Integer.MIN_VALUE) the
        // extra flags.
        atlas.put("/home/default", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class,
                "/home/default", "home", null, -1, -2147483648));
    }
}
