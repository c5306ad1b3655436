package helper

import android.app.Activity
import androidx.lifecycle.Observer
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import scheme.SchemeOpener

/** What home does beside its pages: it opens the link of a launch ad the user entered. */
class HomeHelper(private val activity: Activity) {

    private val linkObserver = Observer<String?> { link ->
        if (!link.isNullOrEmpty()) {
            LaunchConfigManager.linkData.value = null
            SchemeOpener.open(link, activity)
        }
    }

    fun setup() {
        LaunchConfigManager.linkData.observeForever(linkObserver)
    }

    fun onDestroy() {
        LaunchConfigManager.linkData.removeObserver(linkObserver)
    }
}
