package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/** The app's route groups, by group name (written by hand, as ARouter's compiler would). */
public class ARouter$$Root$$app implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("launcher", ARouter$$Group$$launcher.class);
        routes.put("home", ARouter$$Group$$home.class);
        routes.put("web", ARouter$$Group$$web.class);
    }
}
