/*
 * Answers two page actions through the inherited mCallbackContext: checkInstalledApps filters a
 * list of package names down to those installed and returns them under "installed", and launchApp
 * starts one package only if it is installed and reports a boolean "result". Any other action
 * returns false, marking it as not handled.
 */
package com.eldero.android.jssdklib.launcher;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.blankj.utilcode.util.AppUtils;

/**
 * 功能：启动器插件
 */
public class LauncherPlugin extends BaseCordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
        if ("checkInstalledApps".equals(action)) {
            try {
                JSONArray appList = args.optJSONArray(0);
                JSONObject result = new JSONObject();
                JSONArray array = new JSONArray();
                // A missing or non-array first argument gives a null list, so the loop runs zero
                // times and the reply is an empty "installed" array.
                for (int i = 0; appList != null && i < appList.length(); i++) {
                    if (AppUtils.isAppInstalled(appList.optString(i)))
                        array.put(appList.optString(i));
                }
                result.put("installed", array);
                mCallbackContext.success(result);
            } catch (JSONException ignored) {

            }
            return true;
        }
        else if ("launchApp".equals(action)) {
            try {
                String packageName = args.optString(0);//包名
                JSONObject result = new JSONObject();
                // Not installed sends {"result":false} and launches nothing.
                if (AppUtils.isAppInstalled(packageName)) {
                    AppUtils.launchApp(packageName);
                    result.put("result", true);
                } else {
                    result.put("result", false);
                }

                mCallbackContext.success(result);
            } catch (JSONException ignored) {

            }
            return true;
        }

        return false;
    }
}
