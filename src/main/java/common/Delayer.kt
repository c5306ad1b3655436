package common

import android.os.Handler
import android.os.Looper

/** Runs a task on the main thread after a delay. */
class Delayer {
    fun runDelayed(task: () -> Unit, delayMillis: Long) {
        Handler(Looper.getMainLooper()).postDelayed(task, delayMillis)
    }
}
