/*
 * Supplies the device id and device name for the uploads through one eagerly created singleton.
 */
package com.soltedor.mystat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Device fields of the uploads. */
public class NetTools {
    private static final NetTools INSTANCE = new NetTools();

    public static NetTools getInstance() {
        return INSTANCE;
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is unavailable, the id falls back to StatUtils' visitor id.
        return id == null ? StatUtils.getVisitorId(context) : id;
    }

    public static String getDeviceName(Context context) {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
