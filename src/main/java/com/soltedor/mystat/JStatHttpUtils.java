/*
 * Sends blocking JSON POSTs and plain GETs over HttpURLConnection with 10-second timeouts and
 * never throws: failures become "-1" for post or "" for get, and are logged under the tag JStat.
 * read drains a response body and decodes it as UTF-8.
 */
package com.soltedor.mystat;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Blocking HTTP for the stats SDK; callers run it off the main thread. */
public class JStatHttpUtils {
    private static final String TAG = "JStat";

    /**
     * Posts the JSON body. With wantBody the answer's text is returned ("-1" on any failure),
     * otherwise the HTTP status as text ("-1" when no answer came).
     */
    public String post(String url, JSONObject body, boolean wantBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as the text "null"; the stream is closed before the status
                // is read.
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            // With wantBody false, a 404 answer returns "404"; with wantBody true, any status
            // other than 200 gives "-1".
            int code = conn.getResponseCode();
            if (!wantBody) {
                return String.valueOf(code);
            }
            return code == 200 ? read(conn.getInputStream()) : "-1";
        } catch (Exception e) {
            log("post " + url + " failed: " + e);
            return "-1";
        } finally {
            // Runs on every path, including the early returns.
            if (conn != null) conn.disconnect();
        }
    }

    /** The answer's text, or "" on any failure. */
    public String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // GET is the connection's default method; a 500 answer gives "", the same as a
            // failure, so callers cannot tell the two apart.
            return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : "";
        } catch (Exception e) {
            log("get " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
