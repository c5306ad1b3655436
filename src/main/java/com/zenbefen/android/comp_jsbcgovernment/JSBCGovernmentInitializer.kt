/*
 * Registers a startup component that, once the launch configuration is reported present, reads the
 * thirdpartySDK section of the main config, stores the real-name authentication URL in
 * JSBCGovernmentUtils and initializes JSBCGovrmentUtil with the context.
 * JSBCGovernmentUtils.goAuthenticate does nothing until this has run with a non-empty URL.
 * preInitialize registers a fresh instance with ModuleRegistry, and dependencies name
 * ConfigCenterInitializer, which the startup framework runs first.
 */
package com.zenbefen.android.comp_jsbcgovernment

import android.content.Context
import com.android.jsbcmasterapp.governmentservices.utils.JSBCGovrmentUtil
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import fd.ModuleRegistry
import androidx.startup.Initializer
import org.json.JSONObject
import logging.Log

/**
 * des：JSBCGovernment 组件初始化
 */
class JSBCGovernmentInitializer : BaseInitializer() {

    override fun initializeInternal(context: Context) {
        super.initializeInternal(context)
        LaunchConfigManager.hasConfig.subscribe {
            // A null or false emission means there is no config yet, and each true emission parses
            // the main config again.
            if (it == null || !it) {
                return@subscribe
            }

            // The !! throws if the main entry is absent even though hasConfig reported true.
            val mainConfig =
                LaunchConfigManager.configs["main"]!!

            val jsonObject = JSONObject(mainConfig)

            if (jsonObject.has("thirdpartySDK")) {
                val thirdpartySDKObj =
                    jsonObject.getJSONObject("thirdpartySDK")
                if (thirdpartySDKObj.has(JSBCGovernmentUtils.THIRD_SDK_JSBCGovernment)) {
                    val jsbcGovernmentObj =
                        thirdpartySDKObj.getJSONObject(JSBCGovernmentUtils.THIRD_SDK_JSBCGovernment)
                    Log.i("JSBCGovernment初始化 --- start ---")
                    Log.i("------------->${jsbcGovernmentObj}")

                    // 实名认证地址
                    val authenticationUrl =
                        jsbcGovernmentObj.optString(JSBCGovernmentUtils.THIRD_SDK_AUTHENTICATION)
                    // optString yields an empty string when the key is missing, so
                    // JSBCGovrmentUtil is initialized only when a URL is configured.
                    if (authenticationUrl.isNotEmpty()) {
                        JSBCGovernmentUtils.authenticationUrl = authenticationUrl
                        JSBCGovrmentUtil.init(context)

                        Log.i("JSBCGovernment初始化成功 --- end ---")
                    }
                }
            }
        }
    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)

        ModuleRegistry.register(JSBCGovernmentInitializer())
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        ConfigCenterInitializer::class.java
    )

    override fun needUserPrivacy(): Boolean = true

    override fun onlyInitializeInMainProcess(): Boolean = true
}
