// Stands in for the government-services SDK's start (an outside SDK that can't be had here):
// init remembers the application, which the real-name check needs.
package com.android.jsbcmasterapp.governmentservices.utils;

import android.content.Context;

public final class JSBCGovrmentUtil {
    static Context application;

    private JSBCGovrmentUtil() {
    }

    public static void init(Context context) {
        application = context.getApplicationContext();
    }

    /** Whether init has run (for the SDK's own parts). */
    public static boolean isInitialized() {
        return application != null;
    }
}
