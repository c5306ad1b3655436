package com.soltedor.mystat;

import android.text.TextUtils;

import org.json.JSONObject;

/** Lenient reads of the server's JSON: absent values are 0 or "". */
public class StatJsonUtils {
    public static int getInt(JSONObject object, String key) {
        return object.optInt(key);
    }

    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }
}
