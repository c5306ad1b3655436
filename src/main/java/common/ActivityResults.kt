package common

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

/** One-off requests for a result from an activity (another screen, permissions), made outside its set-up. */
object ActivityResults {
    private var requests = 0

    /** Launches [contract] with [input] from [activity]; [done] hears the result once. */
    fun <I, O> launch(activity: ComponentActivity, contract: ActivityResultContract<I, O>, input: I, done: (O) -> Unit) {
        lateinit var launcher: ActivityResultLauncher<I>
        launcher = activity.activityResultRegistry.register("ActivityResults#" + requests++, contract) {
            launcher.unregister()
            done(it)
        }
        launcher.launch(input)
    }
}
