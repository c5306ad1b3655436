/*
 * Stores each received theme config string through LaunchConfigManager, then notifies listeners so
 * they read the new value; errors and other callbacks are ignored.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.ResultObserver

object ThemeConfigObserver : ResultObserver<String> {

    override fun onSubscribe() {

    }

    override fun onNext(t: String) {
        LaunchConfigManager.onConfigValue(t)
        LaunchConfigManager.notifyConfigChanged()
    }

    override fun onComplete() {

    }

    override fun onError(e: Throwable) {

    }

}
