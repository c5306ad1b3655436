package bb;

import java.util.List;

/** The answer to a runtime permission request. */
public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
