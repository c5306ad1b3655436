package com.eldero.android.jssdklib;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseCordovaPlugin extends CordovaPlugin {

    public CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so subclasses can reply through mCallbackContext; each call
        // overwrites the previous one.
        this.mCallbackContext = callbackContext;
        return execute(action, args);
    }

    public abstract boolean execute(String action, JSONArray args) throws JSONException;

}
