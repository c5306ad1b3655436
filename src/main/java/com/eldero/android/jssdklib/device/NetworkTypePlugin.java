/*
 * Sends the current network type string from NetworkTypeUtil back to the page for the
 * getNetworkType action, after the shared device-enabled check.
 */
package com.eldero.android.jssdklib.device;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import app.ApiConfig;

import org.json.JSONArray;

import ta.NetworkTypeUtil;
import utils.ToastUtils;

/**
 * 获取用户当前网络情况
 */

public class NetworkTypePlugin extends BaseCordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args) {
		if(!ApiConfig.deviceEnabled){
			ToastUtils.show("\u8bbe\u5907\u80fd\u529b\u7ec4\u4ef6\u672a\u88ab\u5f00\u542f");
			return true;
		}
		if("getNetworkType".equals(action)) {
			getNetworkType();
			return true;
		}
		return false;
	}

	private void getNetworkType() {
		String nettype = NetworkTypeUtil.getNetworkType();
		// Both of these values are still returned as a success; the toast is the only extra
		// effect.
		if("unknown".equals(nettype) || "none".equals(nettype)){
			ToastUtils.show("\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5\uff01");
		}
		mCallbackContext.success(nettype);
	}

}
