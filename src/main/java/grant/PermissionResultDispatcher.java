package grant;

import logging.Log;

/** Receives the answers to the app's runtime permission requests (logged). */
public final class PermissionResultDispatcher {
    private PermissionResultDispatcher() {}

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("PermissionResult", requestCode + " " + permissions[i] + " " + (grantResults[i] == 0));
        }
    }
}
