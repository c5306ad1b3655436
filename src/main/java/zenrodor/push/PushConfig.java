/*
 * Holds push SDK settings and device facts behind static accessors. Each setter writes a static
 * field and the same value to PrefsStorage under a key from ConfigKeys. The matching getter reads
 * PrefsStorage with that field as the fallback, so a value persisted in an earlier run can still
 * be returned before any setter runs in this process. Device details come from Build, the network
 * helper and the package manager of the context held by PushSdk. getVendor reduces brand and
 * manufacturer to one vendor string, which CidRegistrar sends with each registration.
 */
package zenrodor.push;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import storage.PrefsStorage;
import ta.NetworkTypeUtil;

/**
 * SDK 配置
 */
public class PushConfig {

    /**
     * Keys the setters use in PrefsStorage. Renaming one leaves values already stored under the
     * old key unread.
     */
    public static class ConfigKeys {
        public static String cidKey = "cid";
        public static String appIdKey = "appid";
        public static String appSecretKey = "appSecret";
        public static String deviceTokenKey = "device_token";
        public static String baseUrlKey = "baseUrl";
        public static String pushChannelKey = "pushChannel";
    }

    /**
     * These hold the last value set in this process. The getters pass them to PrefsStorage.get as
     * the default value.
     */
    public static String appId;
    public static String appSecret;
    public static String cid;
    public static String deviceToken;
    public static String baseUrl="";
    /**
     * Fallback for getPushChannel when PrefsStorage holds no channel and setPushChannel has not
     * run.
     */
    public static String pushChannel = "xiaomi";

    /**
     * Read once, when this class is initialized.
     */
    public static final String systemVersion = Build.VERSION.RELEASE;

    public static void setAppId(String appId) {
        PushConfig.appId = appId;
        PrefsStorage.INSTANCE.put(ConfigKeys.appIdKey, appId);
    }

    public static void setAppSecret(String appSecret) {
        PushConfig.appSecret = appSecret;
        PrefsStorage.INSTANCE.put(ConfigKeys.appSecretKey, appSecret);
    }

    public static String getAppId() {
        return PrefsStorage.INSTANCE.get(ConfigKeys.appIdKey, appId);
    }

    public static String getBaseUrl() {
        return "";
    }

    public static void setBaseUrl(String apiBaseUrl) {
        baseUrl = apiBaseUrl;
        PrefsStorage.INSTANCE.put(ConfigKeys.baseUrlKey, baseUrl);
    }

    public static String getAppSecret() {
        return PrefsStorage.INSTANCE.get(ConfigKeys.appSecretKey, appSecret);
    }

    public static void setCid(String cid) {
        PushConfig.cid = cid;
        PrefsStorage.INSTANCE.put(ConfigKeys.cidKey, cid);
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
        PrefsStorage.INSTANCE.put(ConfigKeys.deviceTokenKey, deviceToken);
    }

    public static String getDeviceToken() {
        return PrefsStorage.INSTANCE.get(ConfigKeys.deviceTokenKey, deviceToken);
    }

    public static void setPushChannel(String channel) {
        pushChannel = channel;
        PrefsStorage.INSTANCE.put(ConfigKeys.pushChannelKey, pushChannel);
    }

    public static String getPushChannel() {
        return PrefsStorage.INSTANCE.get(ConfigKeys.pushChannelKey, pushChannel);
    }

    /** The current network, e.g. "wifi" or "4g". */
    public static String getNetType() {
        return NetworkTypeUtil.getNetworkType();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName() {
        // Needs PushSdk.init to have run, because the context comes from the service that init
        // sets up.
        PackageManager packageManager = PushSdk.getContext().getPackageManager();
        String versionName = "";
        // If the package lookup throws, the empty string set above is returned.
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(PushSdk.getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getVersionCode() {
        PackageManager packageManager = PushSdk.getContext().getPackageManager();
        String versionCode = "";
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(PushSdk.getContext().getPackageName(), 0);
            // The version code becomes its decimal text, e.g. 42 gives "42", or "" if the lookup
            // fails.
            versionCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    public static String getVendor() {
        String vendor = "";
        // Both values are lowercased so that the comparisons below ignore case.
        String brand = Build.BRAND.toLowerCase();
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        // The first matching branch wins, so order matters. For example, brand "Honor" with
        // manufacturer "HUAWEI" becomes "honor" and "huawei", and the huawei branch comes first,
        // so "huawei" is returned. The vivo test uses contains rather than equals, and any
        // unmatched device returns its lowercased brand.
        if (manufacturer.equals("oneplus") ||
                manufacturer.equals("oppo") ||
                brand.equals("oppo") || brand.equals("realme")) {
            vendor = "oppo";
        } else if (manufacturer.equals("vivo") || brand.contains("vivo") || brand.contains("iqoo")) {
            vendor = "vivo";
        } else if (brand.equals("meizu") || manufacturer.equals("meizu")) {
            vendor = "meizu";
        } else if (brand.equals("huawei") || manufacturer.equals("huawei")) {
            vendor = "huawei";
        } else if (brand.equals("honor") || manufacturer.equals("honor")) {
            vendor = "honor";
        } else if (brand.equals("xiaomi") || manufacturer.equals("xiaomi")) {
            vendor = "xiaomi";
        } else {
            vendor = brand;
        }

        return vendor;
    }

}
