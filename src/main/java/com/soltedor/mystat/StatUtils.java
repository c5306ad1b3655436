package com.soltedor.mystat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Helpers of the stats SDK: URLs, assets, visitor id and the init request. */
public class StatUtils {

    /** An app counts as installed when something on the device opens its link. */
    public static boolean isAppInstalled(Context context, String appUrl) {
        if (TextUtils.isEmpty(appUrl)) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** kvi is the stats server's base address. */
    public static String buildUrl(String path, String kvi) {
        String base = kvi == null ? "" : kvi;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + path;
    }

    public static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        }
    }

    /** A random id made on first use and kept for this install. */
    public static String getVisitorId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("stat_data", Context.MODE_PRIVATE);
        String id = prefs.getString("visitor_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("visitor_id", id).apply();
        }
        return id;
    }

    public static JSONObject buildInitParams(Context context, String appId) {
        JSONObject params = new JSONObject();
        try {
            params.put("da", appId);
            params.put("di", NetTools.getInstance().getDeviceId(context));
            params.put("dn", NetTools.getDeviceName(context));
            params.put("dct", (int) (System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
        }
        return params;
    }
}
