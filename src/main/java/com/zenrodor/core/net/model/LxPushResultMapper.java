/*
 * Turns a raw response string into an LxPushResult by copying the error_code, error_message and
 * result JSON fields as strings. Keys that are absent stay unset on the result, and text that
 * cannot be parsed gives a result with code -1000 and a network-error message.
 */
package com.zenrodor.core.net.model;

import zenrodor.push.PushSdk;

import org.json.JSONObject;

import datasource.Mapper;

public class LxPushResultMapper implements Mapper<String, LxPushResult> {
    private static final String TAG = "MixPush";

    @Override
    public LxPushResult apply(String rawString) {
        PushSdk.isEnabled();
        LxPushResult result = new LxPushResult();
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            if (jsonObject.has("error_code")) {
                // optString turns non-string values into text, so {"error_code":0} stores "0".
                result.setError_code(jsonObject.optString("error_code"));
            }
            if (jsonObject.has("error_message")) {
                result.setError_message(jsonObject.optString("error_message"));
            }
            if (jsonObject.has("result")) {
                result.setResult(jsonObject.optString("result"));
            }
        } catch (Exception e) {
            // A fresh object drops any fields set before the failure. For example, "abc" fails in
            // the JSONObject constructor and gives code "-1000".
            result = new LxPushResult();
            result.setError_code(String.valueOf(-1000));
            result.setError_message("网络请求出错");
        }
        return result;
    }
}
