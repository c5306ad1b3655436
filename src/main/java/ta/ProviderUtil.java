package ta;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;

/** The mobile carrier of the SIM card, and this device's id. */
public final class ProviderUtil {
    private ProviderUtil() {}

    public static String getProvidersName() {
        return PhoneUtils.getSimOperatorByMnc();
    }

    /**
     * The phone's IMEI/MEID where the system still gives it to apps (below Android 10, with
     * READ_PHONE_STATE), else a stable id of this installation on this device.
     */
    @SuppressWarnings("MissingPermission")
    public static String getDeviceId() {
        String id = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                id = PhoneUtils.getDeviceId();
            } catch (SecurityException ignored) {
            }
        }
        return TextUtils.isEmpty(id) ? DeviceUtils.getUniqueDeviceId() : id;
    }
}
