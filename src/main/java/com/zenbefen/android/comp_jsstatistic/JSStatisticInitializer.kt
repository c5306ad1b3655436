/*
 * Registers a startup component that, after the launch configuration is reported present, reads
 * the HGJSStatistic object under thirdpartySDK in the main config. It maps that object to
 * JSStatThirdSdkConfig and starts StatisticsSdk with its app id and secret. The flow follows the
 * same steps as the other initializers here: subscribe to LaunchConfigManager.hasConfig, skip null
 * or false, parse, then initialize. preInitialize registers a fresh instance with ModuleRegistry,
 * and ConfigCenterInitializer is declared as a dependency.
 */
package com.zenbefen.android.comp_jsstatistic

import android.content.Context
import com.zenbefen.android.comp_jsstatistic.model.JSStatThirdSdkConfig
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_base.base.BaseInitializer
import fd.ModuleRegistry
import androidx.startup.Initializer
import ob.StatisticsSdk
import org.json.JSONObject
import logging.Log
import json.JsonUtils

/**
 * des：JS统计
 */
class JSStatisticInitializer : BaseInitializer() {
    private val TAG = "JSStatisticInitializer"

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
                if (thirdpartySDKObj.has("HGJSStatistic")) {
                    val statisticObj =
                        thirdpartySDKObj.getJSONObject("HGJSStatistic")
                    Log.d(TAG, "JSStatistic初始化 --- start ---")
                    Log.d(TAG, "------------->${statisticObj}")

                    // The object is turned back into a string so the mapping goes through the
                    // SerializedName keys of JSStatThirdSdkConfig.
                    val sdkConfig = JsonUtils.json2Object(
                        statisticObj.toString(),
                        JSStatThirdSdkConfig::class.java
                    )
                    Log.d(TAG, "------------->${sdkConfig}")

                    //初始化统计SDK
                    StatisticsSdk.init(context, sdkConfig.appId, sdkConfig.appSecret)
                }
            }

        }

    }

    override fun preInitialize(context: Context) {
        super.preInitialize(context)

        ModuleRegistry.register(JSStatisticInitializer())
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = mutableListOf(
        ConfigCenterInitializer::class.java
    )

    override fun needUserPrivacy(): Boolean = true

    override fun onlyInitializeInMainProcess(): Boolean = true
}
