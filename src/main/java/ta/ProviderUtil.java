package ta;

import com.blankj.utilcode.util.PhoneUtils;

/** The mobile carrier of the SIM card. */
public final class ProviderUtil {
    private ProviderUtil() {}

    public static String getProvidersName() {
        return PhoneUtils.getSimOperatorByMnc();
    }
}
