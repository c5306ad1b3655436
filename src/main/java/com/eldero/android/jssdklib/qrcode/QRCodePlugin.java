/*
 * Cordova plugin that scans a QR code for the "getQRCode" action: on Android 6.0 and later it
 * first makes sure it has camera permission, then starts CaptureActivity and returns the
 * "SCAN_RESULT" text or an error through mCallbackContext. With ApiConfig.deviceAbilityEnabled
 * off, every action only shows a toast and counts as handled.
 */
package com.eldero.android.jssdklib.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.eldero.android.jssdklib.BaseCordovaPlugin;
import com.eldero.android.widget.qrcode.activity.CaptureActivity;

import app.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;

import utils.ToastUtils;

public class QRCodePlugin extends BaseCordovaPlugin {

	/**
	 * Below API 23, camera access is granted at install, so the scanner starts at once.
	 */
	private void getQRCode(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android版本大于等于Android6.0时
            if (cordova.hasPermission(Manifest.permission.CAMERA)) {
                intentQRCode();
            } else {
                // 摄像头
                cordova.requestPermission(this, 1, Manifest.permission.CAMERA);
            }
        } else {
            intentQRCode();
        }
	}

	private void intentQRCode() {
        Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
        cordova.startActivityForResult(this, intent, 1);
    }

	@Override
	public boolean execute(String action, JSONArray args) throws JSONException {
		if(ApiConfig.deviceAbilityEnabled){
			if("getQRCode".equals(action)){
				getQRCode();
				return true;
			}
	    }else {
			ToastUtils.show("设备能力组件未被开启");
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the scanner with back, is reported as a user cancel.
		if (resultCode == Activity.RESULT_OK) {
			String text = data.getStringExtra("SCAN_RESULT");
			mCallbackContext.success(text);
		} else {
			// 用户取消扫码
			mCallbackContext.error("用户已取消");
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
		// Request code 1 matches the one getQRCode uses. An empty grantResults means the dialog
		// was interrupted, and it counts as a denial.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 摄像头通知权限
			intentQRCode();
		} else {
			// 申请权限被拒绝（或对话框被打断，无结果）
			ToastUtils.show("无法获取权限");
			mCallbackContext.error("无法获取权限");
		}
	}
}
