package com.zenbefen.android.comp_hgwechat

import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import org.json.JSONObject

/** The app's WeChat account: its app id, from thirdpartySDK.HGWeChat.appId of the main config ("" until then). */
object AccountWeChat {

    val appId: String
        get() = LaunchConfigManager.configs["main"]?.let {
            JSONObject(it).optJSONObject("thirdpartySDK")?.optJSONObject("HGWeChat")?.optString("appId")
        } ?: ""
}
