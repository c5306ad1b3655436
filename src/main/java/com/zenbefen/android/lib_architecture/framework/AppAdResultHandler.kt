/*
 * Logs the raw in-app ad response, parses it into an AdvertisementBean and publishes the result
 * through LaunchConfigManager's ad-result LiveData.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import json.JsonUtils
import logging.Log

object AppAdResultHandler : (String) -> Unit {

    override fun invoke(result: String) {
        Log.d("ConfigCenter", "请求应用内广告result:-------->$result")
        val parseBean = JsonUtils.fromJson(result, AdvertisementBean::class.java)
        LaunchConfigManager.adResultLiveData().value = parseBean
    }

}
