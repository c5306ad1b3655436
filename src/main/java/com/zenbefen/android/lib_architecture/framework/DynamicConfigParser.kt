/*
 * Parses a dynamic-config JSON string and, when it holds a result object, converts that object
 * into a DynamicConfigModel and passes it to LaunchConfigManager.applyDynamicConfig.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import json.JsonUtils
import logging.Log
import org.json.JSONObject

object DynamicConfigParser : (String) -> Unit {

    override fun invoke(dyString: String) {
        parseDynamicConfig(dyString)
    }

    private fun parseDynamicConfig(dyString: String) {
        try {
            val jsonObject = JSONObject(dyString)
            // Input without a top-level result key is only logged as a warning, and nothing is
            // applied.
            if (jsonObject.has("result")) {
                val resultObject = jsonObject.getJSONObject("result")
                val resultString = resultObject.toString()
                val dynamicConfigModel = JsonUtils.fromJson(resultString, DynamicConfigModel::class.java)
                LaunchConfigManager.applyDynamicConfig(dynamicConfigModel)
            } else {
                Log.w("ConfigCenter", "dynamic data error !!!")
            }
        } catch (e: Exception) {
            Log.e("ConfigCenter", e)
        }
    }

}
