package permission

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import common.ActivityResults

/** Asks the user for permissions from an activity and tells the listener whether all were given. */
object PermissionRequester {
    interface Listener {
        fun onGranted()
        fun onDenied()
    }

    fun request(activity: Activity?, permissions: Array<String>, listener: Listener) {
        val host = activity as? ComponentActivity ?: return listener.onDenied()
        ActivityResults.launch(host, ActivityResultContracts.RequestMultiplePermissions(), permissions) { result ->
            if (result.isNotEmpty() && result.values.all { it }) listener.onGranted() else listener.onDenied()
        }
    }
}
