/*
 * Shows a dialog naming the permissions and reports which button was pressed, and builds the text
 * shown after permissions are denied. Both messages list the permissions through names, which
 * takes each one's label from the package manager.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.appcompat.app.AlertDialog;

import com.zenbefen.android.comp_webview.R;

import java.util.ArrayList;
import java.util.List;

/** Tells why the page needs permissions before they are asked for; confirm or cancel. */
public final class PermissionDialog {
    private PermissionDialog() {}

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public static void show(Activity activity, String[] permissions, Callback callback) {
        // setCancelable(false) stops back presses and outside taps from closing it, so the dialog
        // ends only through a button and its callback.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.web_permission_message, names(activity, permissions)))
                .setPositiveButton(R.string.web_permission_confirm, (d, w) -> callback.onConfirm())
                .setNegativeButton(R.string.web_dialog_cancel, (d, w) -> callback.onCancel())
                .setCancelable(false)
                .show();
    }

    public static String getDeniedMessage(Context context, String[] permissions) {
        return context.getString(R.string.web_permission_denied, names(context, permissions));
    }

    private static String names(Context context, String[] permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                CharSequence label = info.loadLabel(pm);
                names.add(label == null ? permission : label.toString());
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown permission shows its last dotted part: "android.permission.CAMERA"
                // gives "CAMERA".
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        // Names are joined with the ideographic comma; an empty array gives "".
        return String.join("、", names);
    }
}
