package common

import android.app.Activity
import android.content.Context
import android.os.Process
import androidx.core.content.pm.PackageInfoCompat

object AppUtils {
    /** Leaves the app: every screen of its task closes, then its process ends. */
    fun exitApp(activity: Activity) {
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }

    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
