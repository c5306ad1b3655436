/*
 * Lets page JavaScript set, read and delete WebView cookies through the process-wide
 * CookieManager. execute picks one private method by action name, and each method answers through
 * the shared mCallbackContext with a success string. Every method calls
 * CookieSyncManager.createInstance with the activity before it touches CookieManager.
 */
package com.eldero.android.jssdklib.device;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.eldero.android.jssdklib.BaseCordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * cookie操作插件
 */

public class CookiePlugin extends BaseCordovaPlugin {

	/**
	 * 设置cookie
	 * @param baseurl 域名
	 * @param keyandvalue cookie的key=value
	 */
	private void setcookie(String baseurl, String keyandvalue) {
		/**把cookie同步到WebView*/
		CookieSyncManager.createInstance(cordova.getActivity());
		CookieManager.getInstance().setCookie(baseurl, keyandvalue);
		// The reply depends only on whether the given key=value string was empty, not on whether
		// setCookie stored anything; an empty string yields "false".
		if(TextUtils.isEmpty(keyandvalue)){
			mCallbackContext.success("false");
		}else{
			mCallbackContext.success("true");
		}
	}

	/**
	 * 获取cookie
	 * @param baseurl 域名
	 */
	private String getcookie(String baseurl) {
		/**把cookie同步到WebView*/
		CookieSyncManager.createInstance(cordova.getActivity());
		// This can be null when the domain has no cookies, and that null is passed to success
		// unchanged.
		String cookie= CookieManager.getInstance().getCookie(baseurl);
		mCallbackContext.success(cookie);
		return cookie;
	}

	/**
	 * 移除全部cookie
	 */
	private void removeallcookie() {
		CookieSyncManager.createInstance(cordova.getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		mCallbackContext.success("true");
	}

	/**
	 * 移除指定域名的cookie
	 */
	private String removecookie(String baseurl) {
		/**把cookie同步到WebView*/
		CookieSyncManager.createInstance(cordova.getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		// each cookie of the domain is set again as expired (Max-Age=0), which removes it
		String cookies = cookieManager.getCookie(baseurl);
		if (cookies != null) {
			// For "a=1; b=2", splitting on ";" and then on "=" and trimming gives the names "a"
			// and "b". Each name is then written back as "a=; Max-Age=0".
			for (String cookie : cookies.split(";")) {
				cookieManager.setCookie(baseurl, cookie.split("=")[0].trim() + "=; Max-Age=0");
			}
		}
		String remaining= cookieManager.getCookie(baseurl);
		// This reports "true" whether or not the domain had any cookies.
		mCallbackContext.success("true");
		return remaining;
	}

	@Override
	public boolean execute(String action, JSONArray args) throws JSONException {
		if ("setCookie".equals(action)) {//设置cookie
			setcookie(args.getString(0),args.getString(1));
		}else if("getCookie".equals(action)){//获取cookie，args指的哪个域名
			getcookie(args.getString(0));
		}else if("removeCookie".equals(action)){//移除cookie
			removecookie(args.getString(0));
		}else if("removeallCookie".equals(action)){//移除全部cookie
			removeallcookie();
		}

		return true;
	}

}
