/*
 * Answers whether notifications are enabled for the app, checked through the application context
 * on each call.
 */
package permission;

import androidx.core.app.NotificationManagerCompat;

import com.zenbefen.android.lib_base.base.BaseApplication;

/** Whether the app may post notifications. */
public final class PermissionState {
    public static boolean isGranted() {
        return NotificationManagerCompat.from(BaseApplication.getInstance()).areNotificationsEnabled();
    }
}
