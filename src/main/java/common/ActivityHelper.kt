package common

import android.app.Activity
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import utils.GrayUtils

/** Setup every page takes: gray when the theme grays the whole app. */
object ActivityHelper {
    fun init(activity: Activity) {
        val theme = LaunchConfigManager.getThemeConfig() ?: return
        if (theme.type == "GRAY" && theme.validRange?.global == 1) GrayUtils.applyGray(activity.window.decorView)
    }
}
