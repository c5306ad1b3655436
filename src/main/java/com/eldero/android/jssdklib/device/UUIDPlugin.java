/*
 * Returns the device id from ProviderUtil for the getUUID action. Where runtime permissions apply,
 * it asks for READ_PHONE_STATE first, and the permission callback then finishes the request.
 */
package com.eldero.android.jssdklib.device;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import app.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;

import ta.ProviderUtil;
import utils.ToastUtils;

/**
 * 获取当前移动终端唯一标识。
 */

public class UUIDPlugin extends BaseCordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args) {
		if(!ApiConfig.deviceEnabled){
			ToastUtils.show("\u8bbe\u5907\u80fd\u529b\u7ec4\u4ef6\u672a\u88ab\u5f00\u542f");
			return true;
		}
		if("getUUID".equals(action)) {
			getPhoneIMEI();
			return true;
		}
		return false;
	}

	/** 进行权限检测并获得授权 */
	private void getPhoneIMEI() {
		// Below API 23 permissions are granted at install time, so the id is read without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)){
				mCallbackContext.success(ProviderUtil.getDeviceId());
			}else{
				cordova.requestPermission(this, 1, Manifest.permission.READ_PHONE_STATE);
			}
		} else{
			mCallbackContext.success(ProviderUtil.getDeviceId());
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
		if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mCallbackContext.success(ProviderUtil.getDeviceId());
		}else {
			// A denial still succeeds, with the fixed string "defaultIMEI", so the page never
			// receives an error from this plugin.
			mCallbackContext.success("defaultIMEI");
		}
	}

}
