/*
 * Drops the first character of each received string and passes the rest to
 * LaunchConfigManager.onTrimmedConfig; errors are ignored.
 */
package com.zenbefen.android.lib_architecture.framework

import datasource.ResultObserver

object ThemeDirObserver : ResultObserver<String> {

    override fun onSubscribe() {
    }

    override fun onNext(t: String) {
        // Length 0 or 1 is skipped; "xtheme" becomes "theme".
        if (t.length > 1) {
            val rawStr = t.substring(1, t.length)
            LaunchConfigManager.onTrimmedConfig(rawStr)
        }
    }

    override fun onComplete() {

    }

    override fun onError(e: Throwable) {

    }

}
