// Stands in for the host-side bridge of the home screen (the native/Flutter side that takes
// the delayed startup work and the screenshot message), which no registry serves: it logs what
// it is handed and answers the screenshot message at once.
package common

import android.app.Activity
import logging.Log

object NativeBridge {
    fun runDelayedStartup(activity: Activity) {
        Log.i("NativeBridge", "delayed startup: ${activity.javaClass.name}")
    }

    fun nativeScreenShot(json: String, callback: () -> Unit) {
        Log.i("NativeBridge", "screenshot: $json")
        callback()
    }
}
