package webconfig;

/** The user agent every HogeWebView sends (set once at start from the system web view's). */
public final class WebViewConfig {
    private static String userAgent = "";

    private WebViewConfig() {}

    public static void setUserAgent(String ua) {
        userAgent = ua == null ? "" : ua;
    }

    public static String getUserAgent() {
        return userAgent;
    }
}
