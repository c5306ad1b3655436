package http;

/** Settings of a {@link DefaultHttpClient}: the base URL paths are joined to, the timeout, the push token. */
public class HttpConfig {
    String baseUrl = "";
    int timeoutMillis = 10000;
    String pushToken;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
