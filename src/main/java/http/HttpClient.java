package http;

import java.util.Map;

/** A blocking HTTP client: each call runs on the caller's thread and answers through the callback. */
public interface HttpClient {
    <T> void get(String url, Map<String, String> params, HttpCallback<T> callback);

    <T> void post(String url, Map<String, String> params, HttpCallback<T> callback);

    /** Headers sent with every later request (a header of the same name is replaced). */
    void addHeaders(Map<String, String> headers);
}
