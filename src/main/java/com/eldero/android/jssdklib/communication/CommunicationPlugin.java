/*
 * Cordova plugin whose execute only checks the ApiConfig.deviceEnabled switch. When the switch is
 * off it shows a toast and reports the call as handled; otherwise it returns false, which Cordova
 * treats as an unrecognized action.
 */
package com.eldero.android.jssdklib.communication;

import android.content.pm.PackageManager;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import app.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;

import utils.ToastUtils;

public class CommunicationPlugin extends BaseCordovaPlugin {

    private String phonenum = "";

    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
        if(!ApiConfig.deviceEnabled){
            ToastUtils.show("\u8bbe\u5907\u80fd\u529b\u7ec4\u4ef6\u672a\u88ab\u5f00\u542f");
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // The loop stops at the first denied entry, so one toast appears at most however many
        // permissions were refused. Full grants, or an empty result, pass silently.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                ToastUtils.show("\u65e0\u6cd5\u83b7\u53d6\u6743\u9650");
                return;
            }
        }
    }

}
