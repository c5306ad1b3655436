// Stands in for the host-side bridge of the app (the native/Flutter side that takes the home screen's
// delayed startup work and screenshot message, and opens the host's Flutter pages, named f_…), which no
// registry serves: it logs what it is handed, answers the screenshot message at once and takes every page.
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

    /** Opens the host's Flutter page [name] with its [params]; answers whether it was taken. */
    fun openPage(name: String, params: Map<String, String>): Boolean {
        Log.i("NativeBridge", "page $name: $params")
        return true
    }
}
