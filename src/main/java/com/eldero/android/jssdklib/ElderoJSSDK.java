/*
 * Initializes the JS SDK: it marks location privacy consent as shown and agreed, runs the SDK
 * initializer, sets the server base URL, resets the URLs and then decides ApiConfig.isvalid. Every
 * initJSSDK overload funnels into the four-argument one; absent appkey and secret arrive as null
 * or empty, and an absent base URL as an empty string. When the validation branch runs, the
 * verdict comes from a signed asynchronous server request, so isvalid is settled only when its
 * callback fires.
 */
package com.eldero.android.jssdklib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amap.api.location.AMapLocationClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.ApiConfig;

import sa.AppValidateApi;
import http.HttpManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.CryptoUtil;
import ta.SdkInitializer;

public class ElderoJSSDK {

    /**
     * The verdict lands in ApiConfig.isvalid asynchronously, after this method has
     * returned.
     */
    private static void checkAppValid(String appkey, String secret, String packageName, int type) {
        // The signature covers the current timestamp plus a fixed suffix, and the same timestamp
        // is sent alongside it as a string.
        long timestamp = System.currentTimeMillis();
        String token = timestamp + "SIGN_SALT_PLACEHOLDER";
        String sign = CryptoUtil.sign(token);
        HttpManager.intance.create(AppValidateApi.class).validateApp(ApiConfig.checkValidUrl, appkey, secret, packageName, type, "DEVICE_ID_PLACEHOLDER", String.valueOf(timestamp), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String res = response.body();
                // A missing or empty body counts as invalid, as do unparsable JSON and transport
                // failure below.
                if (res == null || "".equals(res)) {
                    ApiConfig.isvalid = false;
                    return;
                }
                try {
                    JSONObject json = new JSONObject(res);
                    // A missing isvalid field defaults to "false", and only the exact string
                    // "true" sets the flag, so "TRUE" leaves it false.
                    String valid = json.optString("isvalid", "false");
                    ApiConfig.isvalid = "true".equals(valid);
                } catch (JSONException e) {
                    ApiConfig.isvalid = false;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiConfig.isvalid = false;
            }
        });
    }

    /**
     * 初始化jssdk
     *
     * @param context 上下文
     */
    public static void initJSSDK(Context context) {
        initJSSDK(context, "");
    }

    /**
     * 初始化jssdk
     *
     * @param context 上下文
     * @param baseUrl 服务器baseUrl
     */
    public static void initJSSDK(Context context, String baseUrl) {
        initJSSDK(context, null, null, baseUrl);
    }

    /**
     * 初始化jssdk
     *
     * @param context 上下文
     * @param appkey  服务器配置的appkey
     * @param secret  服务器配置的secret
     */
    public static void initJSSDK(Context context, String appkey, String secret) {
        initJSSDK(context, appkey, secret, "");
    }

    /**
     * 初始化jssdk
     *
     * @param context 上下文
     * @param appkey  服务器配置的appkey
     * @param secret  服务器配置的secret
     * @param baseUrl 服务器baseUrl
     */
    public static void initJSSDK(Context context, String appkey, String secret, String baseUrl) {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        SdkInitializer.init(context);
        /**
         * 域名
         */
        ApiConfig.baseUrl = baseUrl;
        // This runs after baseUrl is assigned, so the reset sees the new base URL.
        ApiConfig.resetUrls();
        /**
         * 判断app合法性
         */
        String packageName = context.getPackageName();
        // Validation runs only outside the sample package and only when debugMode is set; in every
        // other case the app is marked valid at once.
        if (!"com.example.android.toolsjssdk".equals(packageName) && ApiConfig.debugMode) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A null or empty key falls back to the manifest meta-data entry; "".equals(null)
                // is false, so the null check still decides null input.
                String akey = ("".equals(appkey) || appkey == null) ? appInfo.metaData.getString("HANWEBJSSDK_APPKEY") : appkey;
                String asecret = ("".equals(secret) || secret == null) ? appInfo.metaData.getString("HANWEBJSSDK_APPSECRET") : secret;
                checkAppValid(akey, asecret, packageName, 3);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Returning here leaves isvalid unchanged until the request completes; if the package
            // lookup throws, no request is sent and isvalid keeps its previous value.
            return;
        }
        ApiConfig.isvalid = true;
    }

}
