/*
 * Sets up the LXPushSDK push client in two stages. preInitialize attaches the notification click
 * handler, message listener and client log sink to PushSdk and PushClient, registers a fresh
 * instance with ModuleRegistry and adds a context callback. Once LaunchConfigManager.hasConfig
 * emits true, initializeInternal reads the LXPushSDK object under thirdpartySDK in the main config
 * and maps it to ZenroDorConfig. It then sets the cid callback and calls PushSdk.init.
 */
package com.zenbefen.android.comp_lxpush

import android.content.Context
import platform.PushClient
import zenrodor.push.PushSdk
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import ad.CallbackRegistry
import fd.ModuleRegistry
import androidx.startup.Initializer
import org.json.JSONObject
import zenrodor.ZenroDorClickHandler
import zenrodor.ZenroDorConfig
import zenrodor.ZenroDorInitCallback
import zenrodor.ZenroDorLogCallback
import zenrodor.PushLogSink
import logging.Log
import json.JsonUtils
import yc.Callback

class LxPushInitializer : BaseInitializer() {
    private val TAG = "ZenroDor"

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        LaunchConfigManager.hasConfig.subscribe {
            if (it == null || !it) {
                return@subscribe
            }

            // The !! throws if the main entry is missing, and JSONObject throws on malformed text.
            val mainConfig =
                LaunchConfigManager.configs["main"]!!

            val jsonObject = JSONObject(mainConfig)
            if (jsonObject.has("thirdpartySDK")) {
                val thirdpartySDKObj =
                    jsonObject.getJSONObject("thirdpartySDK")
                if (thirdpartySDKObj.has("LXPushSDK")) {
                    val lxPushObj =
                        thirdpartySDKObj.getJSONObject("LXPushSDK")
                    Log.d(TAG, "灵犀推送SDK初始化 --- start ---")
                    Log.d(TAG, "------------->${lxPushObj}")
                    // The app id and secret read from LXPushSDK feed PushSdk.init below, with the
                    // push server's address.
                    val zenroDorConfig =
                        JsonUtils.json2Object(lxPushObj.toString(), ZenroDorConfig::class.java)
                    Log.d(TAG, "------------->${zenroDorConfig}")

                    // The cid callback is set before init so that it is already in place when init
                    // runs.
                    PushSdk.setCidCallback(ZenroDorInitCallback())

                    // When the push.baseUrl system property is unset, an empty string is passed as
                    // the address.
                    PushSdk.init(
                        context,
                        zenroDorConfig.getAppId(),
                        zenroDorConfig.getAppSecret(),
                        System.getProperty(URL_PROPERTY, "")
                    )

                    Log.d(TAG, "灵犀推送SDK初始化 --- end ---")
                }
            }

        }

    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)

        PushSdk.setEnabled(false)
        //设置推送通知的点击回调
        PushSdk.addNotifyListener(ZenroDorClickHandler())
        //设置推送日志的回调
        PushSdk.addMessageListener(ZenroDorLogCallback())
        //设置推送sdk的日志回调
        PushClient.getInstance().setLogSink(PushLogSink())

        ModuleRegistry.register(LxPushInitializer())

        CallbackRegistry.addCallback(ContextCallback(context))
    }

    class ContextCallback(val context: Context) : Callback {

    }

    /**
     * ConfigCenterInitializer is listed so the startup framework initializes it before this
     * component.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        ConfigCenterInitializer::class.java
    )

    override fun needUserPrivacy(): Boolean = true

    override fun onlyInitializeInMainProcess(): Boolean = true

    companion object {
        /** The system property that points the push server elsewhere (default: PushHttpClient's). */
        const val URL_PROPERTY = "push.baseUrl"
    }
}
