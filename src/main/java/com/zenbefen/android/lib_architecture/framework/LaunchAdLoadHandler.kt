/*
 * Handles a fresh launch-ad response by comparing it with the previously cached one, then
 * replacing the cache. It parses the new and the old AdvertisementBean, turns each launch field,
 * which may be one object or an array, into a list of Launch items, and passes both lists plus the
 * current ad key to LaunchConfigManager.updateLaunchAds. The old content is read before the cache
 * entry is overwritten at the end, so the comparison sees the previous ads.
 */
package com.zenbefen.android.lib_architecture.framework

import cache.CacheEntry
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.Launch
import datasource.CacheManager
import json.JsonUtils
import logging.Log

object LaunchAdLoadHandler : (String) -> Unit {

    override fun invoke(result: String) {
        val adBean = JsonUtils.fromJson(result, AdvertisementBean::class.java)
        // launch is untyped: a map for a single ad or a list for several; any other value leaves
        // the list empty.
        val launchObj: Any? = adBean?.launch

        val oldContentString = LaunchConfigManager.readCache("SPLASH_AD_CONTENT")
        val oldAdBean = JsonUtils.fromJson(oldContentString, AdvertisementBean::class.java)
        val oldAdIds = LaunchConfigManager.currentAdKey()
        try {
            val list = ArrayList<Launch>()
            // 解析启动广告图片
            when (launchObj) {
                is Map<*, *> -> {
                    val launchItem = Launch(0)
                    launchItem.parse(JsonUtils.toJson(launchObj))
                    list.add(launchItem)
                }
                is List<*> -> {
                    launchObj.forEach {
                        val launchItem = Launch(0)
                        launchItem.parse(JsonUtils.toJson(it))
                        list.add(launchItem)
                    }
                }
            }
            // 解析旧的本地广告图片
            val oldList = ArrayList<Launch>()
            val oldLaunchObj = oldAdBean?.launch
            when (oldLaunchObj) {
                is Map<*, *> -> {
                    val launchItem = Launch(0)
                    launchItem.parse(JsonUtils.toJson(oldLaunchObj))
                    oldList.add(launchItem)
                }
                is List<*> -> {
                    oldLaunchObj.forEach {
                        val launchItem = Launch(0)
                        launchItem.parse(JsonUtils.toJson(it))
                        oldList.add(launchItem)
                    }
                }
            }
            // Errors while parsing or updating are swallowed, and the cache below is still written
            // with the new response.
            LaunchConfigManager.updateLaunchAds(list, oldList, oldAdIds)
        }  catch (e: Exception){
            // ignore
        }

        // 更新缓存
        Log.i("ConfigCenter", "启动广告---更新启动广告缓存")
        val bean = CacheEntry(
            "SPLASH_AD_CONTENT",
            content = JsonUtils.toJson(adBean)
        )
        CacheManager.put(bean)
    }

}
