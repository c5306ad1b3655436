/*
 * Bridges page login actions to user info kept in the "user_info" preference store, where an empty
 * "userinfo" string means not logged in. loginApp starts a login activity named in the app's
 * manifest meta-data and resumes in onActivityResult. getUserInfo and getTicket first pass a
 * one-time consent dialog keyed by the stored uuid, then handleNext either returns the info or
 * fetches a ticket over HTTP with the stored token. The callback of the latest execute call is
 * kept in mCallbackContext, and the activity result, the dialog and handleNext all reply through
 * it, so a newer call replaces the one they answer.
 */
package com.eldero.android.jssdklib.login;

import app.dialog.EditDialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.ApiConfig;
import app.JsonParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.ApiService;
import http.HttpManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.blankj.utilcode.util.SPUtils;
import utils.ToastUtils;

/**
 * 功能：登录交互
 */
public class LoginPlugin extends CordovaPlugin {

    /**
     * Set at the start of each execute; replies that arrive later go to whichever call came last.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        // With the flag off every action, known or not, is claimed with true and answered only by
        // a toast, with no callback result.
        if (!ApiConfig.loginEnabled){
            ToastUtils.show("用户相关组件未被开启");
            return true;
        }
        if ("loginApp".equals(action)){
            loginMyApp(callbackContext);
            return true;
        }else if ("logout".equals(action)) {
            logoutMyApp(callbackContext);
            return true;
        }else if ("getUserInfo".equals(action)){
            getUserInfo(callbackContext);
            return true;
        }else if ("getTicket".equals(action)){
            getUserTicket(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * 获取登录信息
     */
    private void getUserInfo(CallbackContext callbackContext) {
        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoStr = preferenceStore.getString("userinfo", "");
        // Not logged in is a success reply carrying a text message, not an error.
        if (TextUtils.isEmpty(userInfoStr)) {
            callbackContext.success("未登录");
        } else {
            // May reply later, after the user answers the consent dialog.
            getAppAuthorization("getUserInfo",userInfoStr);
        }
    }

    /**
     * 获取使用登录token
     */
    private void getUserTicket(CallbackContext callbackContext) {
        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoStr = preferenceStore.getString("userinfo","");
        if (TextUtils.isEmpty(userInfoStr)) {
            callbackContext.success("未登录");
        } else {
            getAppAuthorization("getTicket", userInfoStr);
        }

    }


    /**
     * 登录应用
     */
    private void loginMyApp(CallbackContext callbackContext) {

        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoStr = preferenceStore.getString("userinfo", "");

        if (!TextUtils.isEmpty(userInfoStr)){
            callbackContext.success("已登录");
        }else {
            Intent intent = new Intent();
            String loginAct = "";
            try{
                // Reads the login activity class name from the application's manifest meta-data.
                ApplicationInfo appInfo = cordova.getActivity().getPackageManager().getApplicationInfo(cordova.getActivity().getPackageName(), PackageManager.GET_META_DATA);
                loginAct = appInfo.metaData == null ? null : appInfo.metaData.getString("HANWEBJSSDK_LOGINCLASSMAME");
            } catch (PackageManager.NameNotFoundException ignore){
            }
            // A failed lookup leaves the initial "", and missing meta-data or key gives null; both
            // answer not logged in without starting anything.
            if ("".equals(loginAct)||loginAct== null){
                callbackContext.success("未登录");
            } else {
                intent.setComponent(new ComponentName(cordova.getActivity().getPackageName(), loginAct));
                // Request code 1122 is the one onActivityResult checks, and passing this plugin
                // routes the result back here.
                cordova.startActivityForResult(this, intent, 1122);
            }
        }

    }

    /**
     * 注销本地登录信息
     */
    private void logoutMyApp(CallbackContext callbackContext) {
        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoStr = preferenceStore.getString("userinfo", "");
        if (TextUtils.isEmpty(userInfoStr)){
            callbackContext.success("暂无用户登录信息");
        }else {
            // Only a stored user info string leads to clear(); the success text is sent right
            // after it.
            JsonParser.clear();
            callbackContext.success("注销成功");
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK alone is not enough: the store is read again, so login counts only if the
        // login activity saved user info.
        if (requestCode == 1122 && resultCode == Activity.RESULT_OK) {
            SPUtils preferenceStore = SPUtils.getInstance("user_info");
            String userInfoStr = preferenceStore.getString("userinfo", "");
            if (TextUtils.isEmpty(userInfoStr)) {//是否获取用户信息
                mCallbackContext.success("未登录");
            } else {
                // A successful login is answered with a ticket, not the user info, and goes
                // through the same consent dialog as getTicket.
                getUserTicket(mCallbackContext);
            }

        } else if (requestCode == 1122) {
            // Login cancelled: the page's login call is answered as not logged in.
            mCallbackContext.success("未登录");
        }
    }



    /**
     * 获取在线服务TickET
     */
    public void getTicket(CallbackContext callbackContext) {
        SPUtils preferenceStore = SPUtils.getInstance("user_info");
        String userInfoStr = preferenceStore.getString("userinfo", "");
        String token = "";
        // Empty user info returns without sending any reply.
        if (userInfoStr == null || "".equals(userInfoStr)) {
            return;
        } else {
            try {
                JSONObject userInfoObj = new JSONObject(userInfoStr);
                // Unparseable info or a missing token leaves token empty, and the request is still
                // sent with it.
                token = userInfoObj.optString("token", "");
            } catch (JSONException ignored) {

            }
        }
        // The endpoint comes from ApiConfig; the call runs asynchronously and answers the callback
        // captured here.
        Call<String> call = HttpManager.intance.create(ApiService.class).request(ApiConfig.ticketUrl, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                //返回票据结果
                String ticket = response.body();
                if (ticket == null) {
                    // an error status has no body: a failure too
                    onFailure(call, null);
                    return;
                }
                callbackContext.success(ticket);
            }

            @Override
            public void onFailure(Call<String> call, Throwable ex) {
                //网络请求失败
                ToastUtils.show("请求票据接口失败");
                callbackContext.error("请求票据接口失败");
            }
        });
    }

    /**
     * 获取授权用户权限
     */
    private void getAppAuthorization(String action, String userInfo) {

        // The consent key is the stored uuid with "authUser" appended, e.g. uuid "u1" gives
        // "u1authUser", and with no uuid just "authUser"; once true, the dialog is skipped.
        if (!SPUtils.getInstance().getBoolean(SPUtils.getInstance().getString("uuid", "") + "authUser", false)) {
            // Built on the UI thread: execute runs on the bridge thread.
            cordova.getActivity().runOnUiThread(() -> new EditDialog.EditDialogBuilder(cordova.getActivity())
                    .setTitle("授权提示")
                    .setMessage("应用需要获取您的账号信息")
                    .setNegativeButton("拒绝授权",(index, text, value)-> cordova.getActivity().finish())
                    .setPositiveButton("确定授权",(index, text, value)->{
                        // Consent is saved before continuing, so later calls take the else branch;
                        // refusing instead finishes the whole activity with no reply.
                        SPUtils.getInstance().put(SPUtils.getInstance().getString("uuid", "") + "authUser", true);
                        handleNext(userInfo, action);
                    }).create().show());




        } else {
            handleNext(userInfo, action);
        }
    }

    /**
     * 处理授权结果
     */
    private void handleNext(String userInfo, String action) {
        // userInfo is used only for getUserInfo, since getTicket reads the store again; any other
        // action name gets no reply.
        if (action.equals("getUserInfo")){//获取登录信息
            mCallbackContext.success(userInfo);
        }else if (action.equals("getTicket")){//获取票据
            getTicket(mCallbackContext);
        }
    }

    /**
     * 将json字符串转换为map
     */
    private Map<String, String> jsonObject2Map(String jsonStr) {

        // Flattens only the top level: each value goes through String.valueOf, so a nested object
        // becomes its JSON text and JSON null becomes "null".
        Map<String, String> valueMap = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            while (keyIter.hasNext()) {
                try {
                    key = keyIter.next();
                    value = jsonObject.get(key);
                    valueMap.put(key, String.valueOf(value));
                } catch (JSONException ignored) {
                }
            }
        } catch (JSONException ignored) {
        }
        // Invalid JSON gives an empty map, and a key whose value cannot be read is skipped.
        return valueMap;
        }
}
