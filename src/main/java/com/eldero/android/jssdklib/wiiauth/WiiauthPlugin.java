/*
 * Cordova plugin that runs a face liveness check for the "beginFace" and "liveness" actions and
 * replies to JavaScript with a JSON string. execute reads the logged-in user's token and userType
 * from the "user_info" preferences, then starts LivenessVerifier directly or after a camera and
 * storage permission request on Android 6.0 and later. The verifier's outcome comes back as a
 * local broadcast, which the inner receiver turns into the reply. Every reply goes to
 * mCallbackContext, which each execute call overwrites, so only the most recent call is answered.
 */
package com.eldero.android.jssdklib.wiiauth;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldero.android.jssdklib.R;

import app.LivenessVerifier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import utils.ToastUtils;

public class WiiauthPlugin extends CordovaPlugin {
    private DefaultBroadcastReceiver receiver;
    public String token = "";
    public String userType = "";
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Saved here because the answer arrives later, from onRequestPermissionResult or the
        // broadcast receiver, not from this method.
        mCallbackContext = callbackContext;

        // One receiver serves every call; onDestroy unregisters it.
        if (receiver == null) {
            receiver = new DefaultBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("action.broadcast.server");
            //注册广播
            LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(receiver, intentFilter);
        }

        // When the stored string is empty or not valid JSON, token and userType keep the values
        // from an earlier call; a missing key gives an empty string.
        String user = SPUtils.getInstance("user_info").getString("userinfo", "");
        if (!StringUtils.isEmpty(user)) {
            try {
                JSONObject json = new JSONObject(user);
                token = json.optString("token", "");
                userType = json.optString("userType", "");
            } catch (JSONException ignored) {

            }
        }

        // With an empty token neither action starts the check, and the callback is answered with a
        // failure; an unknown action is refused.
        if ("beginFace".equals(action)) {
            if (!StringUtils.isEmpty(token)) {
                getSilentLiveness();
            }
        } else if ("liveness".equals(action)) {
            if (!StringUtils.isEmpty(token)) {
                getSilentLiveness();
            }
        } else {
            return false;
        }
        if (StringUtils.isEmpty(token)) {
            callbackContext.success(new JSONObject().put("errorMsg", "未登录").put("result", "false").toString());
        }
        return true;
    }

    /**
     * 检查相机和存储权限后启动活体检测
     */
    private void getSilentLiveness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cordova.hasPermission(Manifest.permission.CAMERA) && cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LivenessVerifier.getInstance().start(cordova.getActivity(), token, userType, "wiiauth");
            } else {
                // Request code 1 is what onRequestPermissionResult checks to restart the check
                // after a grant.
                cordova.requestPermissions(this, 1, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
            }

        } else {
            LivenessVerifier.getInstance().start(cordova.getActivity(), token, userType, "wiiauth");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != receiver) {
            LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        // Only the first result decides, which is the camera grant in the order requested; any
        // other outcome shows a toast and answers with the refusal text and result "false".
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LivenessVerifier.getInstance().start(cordova.getActivity(), token, userType, "wiiauth");
        } else {
            ToastUtils.showToast(R.string.refusing_authorization);
            mCallbackContext.success(new JSONObject().put("errorMsg", cordova.getActivity().getString(R.string.refusing_authorization))
                    .put("result", "false").toString());
        }
    }

    public class DefaultBroadcastReceiver extends BroadcastReceiver {
        private DefaultBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are acted on only when the stored "faceFrom" marker is "wiiauth", the
            // source this plugin passes to LivenessVerifier.start.
            boolean wiiauth = SPUtils.getInstance("lansaTec").getString("faceFrom")
                    .equals("wiiauth");
            if (wiiauth) { //活体返回
                try {
                    JSONObject jsonObject = new JSONObject();
                    // A missing extra reads as 0 and is reported as failure; only 10 counts as
                    // success, and then the code is read from the stored "faceCode".
                    int result = intent.getIntExtra("result", 0);
                    if (result == 10) {
                        jsonObject.put("result", "true");
                        jsonObject.put("code", SPUtils.getInstance("lansaTec").getString("faceCode"));
                    } else {
                        jsonObject.put("errorMsg", "认证失败");
                        jsonObject.put("result", "false");
                    }
                    // Both outcomes go through success(), so JavaScript must read the "result"
                    // string, "true" or "false", to tell them apart.
                    mCallbackContext.success(jsonObject.toString());
                } catch (JSONException ignored) {

                }
            }
        }
    }
}
