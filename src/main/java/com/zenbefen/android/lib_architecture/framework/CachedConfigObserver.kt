/*
 * Receives the config map read from cache, logs success and hands it to
 * LaunchConfigManager.onConfigMapReceived; errors are only logged and the other callbacks do
 * nothing.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.ResultObserver
import logging.Log

object CachedConfigObserver : ResultObserver<Map<String, String>> {

    override fun onSubscribe() {

    }

    override fun onComplete() {

    }

    override fun onNext(t: Map<String, String>) {
        Log.i("ConfigCenter", "从缓存读取配置文件信息 ---- 成功")
        LaunchConfigManager.onConfigMapReceived(t)
    }

    override fun onError(e: Throwable) {
        Log.e("ConfigCenter", e)
    }

}
