/*
 * Logs a fixed warning on home ad failure, ignoring the throwable.
 */
package com.zenbefen.android.lib_architecture.framework

import logging.Log

object HomeAdErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Log.w("ConfigCenter", "home ad failed !!!")
    }
}
