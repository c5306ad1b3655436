package app;

import android.text.TextUtils;

import com.blankj.utilcode.util.PathUtils;

/**
 * The JS-SDK's settings: its server addresses, all derived from {@link #baseUrl}, and the plugin
 * switches that the server's module list turns on and off.
 */
public class ApiConfig {

    /** Used when no base URL is given; the system property {@code jssdk.baseUrl} points it elsewhere. */
    public static final String DEFAULT_BASE_URL = "https://jssdk.example/";

    public static String baseUrl = "";
    public static String checkValidUrl;
    public static String appSecretFullUrl;
    public static String newUploadUrl;
    public static String uploadUrl;
    public static String statisticsUrl;
    public static String statisticsAddUrl;
    public static String ticketUrl;

    /** The folder (with its trailing "/") where pictures are kept until they are uploaded. */
    public static String picturesDir = PathUtils.getInternalAppCachePath() + "/jssdk_pictures/";

    /** Appended to the WebView's user agent by WebviewActivity. */
    public static String appVersion = "jssdk_eldero_1.4.2";

    /** The app's mark and secret at the government gateway (sign of its requests, key of its answers). */
    public static String appMark = "YOUR_APP_MARK";
    public static String appSecret = "YOUR_APP_SECRET";

    /** The government gateway (user by token; level change); the system property {@code gov.baseUrl} points it elsewhere. */
    public static String govUserUrl = System.getProperty("gov.baseUrl", "https://www.gov-services.example/") + "jsjis/gateway/interface.do";
    public static String govLevelUrl = System.getProperty("gov.baseUrl", "http://www.gov-services.example/") + "jmportal/interfaces/changeAuthLevel.do";

    /** In debug mode initJSSDK asks the server whether this app may use the SDK. */
    public static boolean debugMode = true;
    /** The server's verdict on this app (set by ElderoJSSDK). */
    public static boolean isvalid;

    public static boolean requestEnabled = true;
    public static boolean notificationEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean mediaEnabled = true;
    public static boolean mediaResourceEnabled = true;
    public static boolean deviceEnabled = true;
    public static boolean deviceAbilityEnabled = true;
    public static boolean loginEnabled = true;
    public static boolean pageWindowEnabled = true;

    static {
        resetUrls();
    }

    public static void resetUrls() {
        String base = TextUtils.isEmpty(baseUrl) ? System.getProperty("jssdk.baseUrl", DEFAULT_BASE_URL) : baseUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        checkValidUrl = base + "jssdk/app/checkValid";
        appSecretFullUrl = base + "jssdk/app/secret";
        newUploadUrl = base + "jssdk/file/upload";
        uploadUrl = base + "jssdk/media/upload";
        statisticsUrl = base + "jssdk/statistics/count";
        statisticsAddUrl = base + "jssdk/statistics/add";
        ticketUrl = base + "jssdk/user/ticket";
    }
}
