package permission

import android.Manifest
import android.app.Activity
import android.os.Build

/** Whether the app holds permissions, and which ones saving pictures needs. */
object PermissionHelper {
    fun hasPermissions(activity: Activity?, permissions: Array<String>): Boolean =
        activity != null && PermissionGroups.hasPermissions(activity, permissions)

    fun storagePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        else arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
