package com.zenbefen.android.lib_base.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;

import java.util.HashMap;
import java.util.Map;

import logging.Log;

/**
 * The app's Application: one instance reachable from everywhere, the count of live activities,
 * and the routes, registered at start.
 */
public class BaseApplication extends Application {

    public static BaseApplication application;

    private int activityCount;

    public static BaseApplication instance() {
        return application;
    }

    public static Application getInstance() {
        return application;
    }

    /** Activities created and not yet destroyed. */
    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        com.blankj.utilcode.util.Utils.init(this); // what utilcode's own start-up provider does in a merged manifest
        app.floating.ActivityTracker.INSTANCE.init(this);
        com.zenbefen.hoosdk.framework.HooSDK.getInstance().registerExpandMethod(dravonor.DravoNorFunctionUtil.INSTANCE);
        registerActivityLifecycleCallbacks(new ActivityCounter());
        initRouter();
    }

    /**
     * ARouter finds its route tables by scanning the installed dex files; the tables here are
     * written by hand, so they are handed to it: its own services before init (init looks them
     * up), then the app's groups.
     */
    private void initRouter() {
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            ARouter.init(this);
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            new ARouter$$Root$$app().loadInto(groups);
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            }
        } catch (Exception e) {
            Log.e("BaseApplication", e);
        }
    }

    private class ActivityCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
