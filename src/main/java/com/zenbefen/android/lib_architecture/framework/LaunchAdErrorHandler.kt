/*
 * Logs a warning with the error message when the launch ad fails.
 */
package com.zenbefen.android.lib_architecture.framework

import logging.Log

object LaunchAdErrorHandler : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        Log.w("ConfigCenter", "launcher ad failed !!! " + it.message)
    }

}
