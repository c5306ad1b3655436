package permission

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Asks the user for permissions from an activity and tells the listener whether all were given. */
object PermissionRequester {
    interface Listener {
        fun onGranted()
        fun onDenied()
    }

    private var requests = 0

    fun request(activity: Activity?, permissions: Array<String>, listener: Listener) {
        val host = activity as? ComponentActivity ?: return listener.onDenied()
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = host.activityResultRegistry.register(
            "PermissionRequester#" + requests++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            if (result.isNotEmpty() && result.values.all { it }) listener.onGranted() else listener.onDenied()
        }
        launcher.launch(permissions)
    }
}
