/*
 * Cordova plugin that opens JSFouthAuthActivity for the "showAuthAlert" action and turns the
 * activity's "result" extra into a JSON string for the success callback. It works only while
 * ApiConfig.mediaResourceEnabled is true; otherwise it shows a toast and returns false.
 */
package com.eldero.android.jssdklib.realauth;

import android.app.Activity;
import android.content.Intent;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import app.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

public class RealAuthPlugin extends BaseCordovaPlugin {

	private static final int REQUEST_IDENTITY = 1150;

	private void showAuth(){
		Intent intent = new Intent(cordova.getActivity(), JSFouthAuthActivity.class);
		intent.putExtra("type", "1");
		cordova.startActivityForResult(this, intent, REQUEST_IDENTITY);
	}
	
    @Override
    public boolean execute(String action, JSONArray args) throws JSONException {
    	if(ApiConfig.mediaResourceEnabled){
	    	if ("showAuthAlert".equals(action)){
				cordova.getActivity().runOnUiThread(this::showAuth);
            return true;
	    	}
    	}else {
			  ToastUtils.show("媒体资源组件未被开启");
		}
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// JSFouthAuthActivity sets RESULT_CANCELED on every exit, so the outcome is carried only
		// by the "result" extra.
		if(Activity.RESULT_CANCELED == resultCode && requestCode == REQUEST_IDENTITY){
			String result = data.getStringExtra("result");
			JSONObject resultJson = new JSONObject();
			try {
				// "true" means level 4 was reached and "false" means failure. Anything else, such
				// as "cancel" from the back button, is reported as a user cancel.
				if (result.equals("true")) {
					resultJson.put("result", "true");
					resultJson.put("msg","用户等级提升成功");
					resultJson.put("authLevel", "4");
				} else if (result.equals("false")) {
					resultJson.put("result", "false");
					resultJson.put("errorMsg","用户等级提升失败");
				} else {
					resultJson.put("result", "false");
					resultJson.put("errorMsg","用户取消等级提升");
				}
			} catch (JSONException ignored) {
			}
			// The success callback is used for every outcome, so the page must read the "result"
			// field.
			mCallbackContext.success(resultJson.toString());
		}
    }

}
