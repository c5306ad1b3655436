/*
 * Lets plugin subclasses answer the web page. The Cordova entry point stores the callback context
 * in a shared field and then delegates to the two-argument execute, so both fail and subclass code
 * reply through that field.
 */
package com.eldero.android.jssdklib;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

public abstract class BaseCordovaPlugin extends CordovaPlugin {

    public CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // This must be stored before delegating. Each new call overwrites it, so later replies go
        // to the most recent callback.
        this.mCallbackContext = callbackContext;
        return execute(action, args);
    }

    public abstract boolean execute(String action, JSONArray args) throws JSONException;

    /** Shows the message and answers the page with it as result "false", in the form of the cancel answer. */
    protected void fail(String message) {
        ToastUtils.show(message);
        JSONObject result = new JSONObject();
        try {
            result.put("result", "false");
            result.put("message", message);
        } catch (JSONException e) {
        }
        // The failure is sent through success rather than error, so the page receives it as an
        // ordinary result object.
        mCallbackContext.success(result);
    }

}
