/*
 * Answers page requests for the current location or for the distance to a given point. execute
 * discards the previous LocationHelper and Timer, builds new ones around the shared handler, and
 * records the request type and point. getLocation then either starts at once or waits for the
 * coarse-location permission callback. Starting arms a 5-second timer alongside location updates;
 * whichever reaches the handler first, a location Bundle or the timeout message, stops both and
 * answers mCallbackContext. The fields type and poi carry the request into the handler.
 */
package com.eldero.android.jssdklib.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import app.LocationHelper;
import app.ApiConfig;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

/**
 * 获取用户当前经纬度、当前城市、当前行政区等信息。
 */

public class GetLocationPlugin extends BaseCordovaPlugin {

	/**
	 * Keeps at least one integer digit and exactly two decimals, so a distance of 3.14159 becomes
	 * "3.14" and is sent as "3.14km".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private LocationHelper locationHelper;
	private Timer mTimer;
	private String poi;
	private String type;

	@Override
	public boolean execute(String action, JSONArray args) throws JSONException {
		if(!ApiConfig.deviceEnabled){
			ToastUtils.show("\u8bbe\u5907\u80fd\u529b\u7ec4\u4ef6\u672a\u88ab\u5f00\u542f");
			return true;
		}
		// a new call ends the previous one's location updates and timeout
		if (locationHelper != null) {
			locationHelper.destroy();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		locationHelper = new LocationHelper(handler);
		// A cancelled Timer throws IllegalStateException when scheduled again. That is why a fresh
		// one must exist before getLocation arms the timeout.
		mTimer = new Timer();
		if("getLocation".equals(action)){
			type="0";
			poi = "";
			getLocation();

		}else if("getDistance".equals(action)){
			type="1";
			poi = args.getString(0);
			getLocation();

		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 456:
					locationHelper.stopLocation();
					if (mTimer != null) {
						mTimer.cancel();
					}
					Bundle bundle=msg.getData();
					JSONObject jsonObject =new JSONObject();
					try
					{
						jsonObject.put("latitude",bundle.getDouble("latitude",0));


						jsonObject.put("longitude", bundle.getDouble("longitude",0));


						jsonObject.put("detailAddress",  bundle.getString("addrStr",""));//所在地详细地址


						jsonObject.put("cityName",  bundle.getString("city",""));//所在城市的名称

						String cityCode= "";
						if("".equals(bundle.getString("city","") ))
						{
							cityCode = "";
						}
						else
						{
							cityCode = "";
						}
						jsonObject.put("region", bundle.getString("district",""));//所在城市所在的区域名称

						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);

						if("0".equals(type)){
							mCallbackContext.sendPluginResult(pluginResult);
						}else{
							double nowLat = bundle.getDouble("latitude",0);
							double nowLon= bundle.getDouble("longitude",0);
							// poi must read "lat,lon": "30.5,120.2" gives lat 30.5 and lon 120.2.
							// A value with no comma, or with a non-number, lands in the catch
							// below.
							String[] poiLatLon = poi.split(",");
							double lat= Double.parseDouble(poiLatLon[0]);
							double lon= Double.parseDouble(poiLatLon[1]);
							double dis = locationHelper.getDistance(lat,lon,nowLat,nowLon);
							mCallbackContext.success(df.format(dis) + "km");
						}
					}
					catch (JSONException e)
					{

					}
					catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
					{
						// getDistance's point is not "lat,lon"
						mCallbackContext.error("\u5750\u6807\u683c\u5f0f\u9519\u8bef");
					}

					break;
				case 123:// 定位超时
					locationHelper.stopLocation();
					if (mTimer != null) {
						mTimer.cancel();
					}
					mCallbackContext.error("\u5b9a\u4f4d\u8d85\u65f6");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationHelper != null) {
			locationHelper.destroy();
		}
		if(mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		super.onRequestPermissionResult(requestCode, permissions, grantResults);
		// Request code 1 matches the one getLocation passes to requestPermission. A denial or an
		// empty result answers the page with an error instead of starting location.
		if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			setTimerTask();
			locationHelper.startLocation();
		}else{
			ToastUtils.show("\u65e0\u6cd5\u83b7\u53d6\u6743\u9650");
			mCallbackContext.error("\u65e0\u6cd5\u83b7\u53d6\u6743\u9650");
		}
	}

	/** 进行权限检测并获得授权 */
	private void getLocation() {
		if(cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			setTimerTask();
			locationHelper.startLocation();
		}else{
			cordova.requestPermission(this, 1, Manifest.permission.ACCESS_COARSE_LOCATION);
		}
	}
	private void setTimerTask() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Sends code 123, which the handler treats as the timeout, unless a location
				// reaching the handler has already cancelled the timer.
				Message message = new Message();
				message.what = 123;
				handler.sendMessage(message);
			}
		}, 5000);
	}
}
