package com.soltedor.mystat;

import android.content.Context;

/** The stats SDK's switches, keys, web-level state and server paths. */
public class StatConst {
    /** Set once the user has consented (ob.StatisticsSdk.init); until then the SDK does nothing. */
    public static boolean canInit;
    /** AES key and IV of the uploads. */
    public static String k;
    public static String iv;

    /** Web whitelist: the matched domain key, its level and the level the calling method needs. */
    public static String selectKey;
    public static int level = -1;
    public static int defaultLevel;
    public static boolean isNewsPage;
    public static boolean isWebviewDevMode;

    public static final String INIT_CONFIG = "/stat/init";
    public static final String UPLOADUSERINFO = "/stat/userInfo";
    public static final String UPLOADBEHAVIOR = "/stat/behavior";
    public static final String UPLOADOLDBEHAVIOR = "/stat/oldBehavior";
    public static final String UPLOADCOMPETITORINSTALL = "/stat/competitorInstall";

    /** A value the app stored for the SDK (e.g. the last location), or def. */
    public static String obtainData(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        return context.getSharedPreferences("stat_data", Context.MODE_PRIVATE).getString(key, def);
    }
}
