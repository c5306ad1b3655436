/*
 * Feeds each received config map to LaunchConfigManager.onConfigMapReceived, the same sink the
 * cache observer uses; errors are logged and the other callbacks are empty.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.ResultObserver
import logging.Log

object ConfigCenterMapObserver : ResultObserver<Map<String, String>> {
    override fun onComplete() {

    }

    override fun onSubscribe() {

    }

    override fun onNext(t: Map<String, String>) {
        Log.i("ConfigCenter", "onNext")
        LaunchConfigManager.onConfigMapReceived(t)
    }

    override fun onError(e: Throwable) {
        Log.e("ConfigCenter", e)
    }
}
