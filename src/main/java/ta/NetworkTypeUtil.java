package ta;

import com.blankj.utilcode.util.NetworkUtils;

/** The current network as a short word: "none", "unknown", "wifi", "ethernet", "2g" … "5g". */
public final class NetworkTypeUtil {
    private NetworkTypeUtil() {}

    public static String getNetworkType() {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
        switch (type) {
            case NETWORK_NO:
                return "none";
            case NETWORK_UNKNOWN:
                return "unknown";
            default:
                return type.name().substring("NETWORK_".length()).toLowerCase();
        }
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected();
    }
}
