/*
 * Sends blocking requests over OkHttp and reports through an HttpCallback. get adds each param as
 * a query parameter and post sends the params as one JSON object. Both resolve relative paths
 * against the configured base URL and go through execute, which adds the shared headers, runs the
 * call on the caller's thread and hands the body text to the callback's mapper. Instances come
 * from Builder, whose HttpConfig supplies the base URL and one timeout for both connect and read.
 */
package http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import errors.ApiException;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * {@link HttpClient} over OkHttp: GET with the params as query, POST with them as a JSON object.
 * The body text goes through the callback's mapper; a transport failure is an ApiException (-1).
 */
public class DefaultHttpClient implements HttpClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final HttpConfig config;
    private final OkHttpClient client;
    /**
     * A concurrent map, so addHeaders may run while another thread's execute iterates the headers.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();

    DefaultHttpClient(HttpConfig config) {
        this.config = config;
        client = new OkHttpClient.Builder()
                .connectTimeout(config.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(config.timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public <T> void get(String url, Map<String, String> params, HttpCallback<T> callback) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL; this happens before
        // execute, so it reaches the caller instead of onFailure.
        HttpUrl.Builder target = HttpUrl.get(absolute(url)).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            target.addQueryParameter(param.getKey(), param.getValue());
        }
        execute(new Request.Builder().url(target.build()).get(), callback);
    }

    @Override
    public <T> void post(String url, Map<String, String> params, HttpCallback<T> callback) {
        RequestBody body = RequestBody.create(new Gson().toJson(params), JSON);
        execute(new Request.Builder().url(absolute(url)).post(body), callback);
    }

    @Override
    public void addHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // A null header value is stored as "", since ConcurrentHashMap rejects null values.
            this.headers.put(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
    }

    private String absolute(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url : config.baseUrl + url;
    }

    private <T> void execute(Request.Builder request, HttpCallback<T> callback) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        String text;
        // try-with-resources closes the response; a non-2xx status is not a failure here, and its
        // body is read like any other.
        try (Response response = client.newCall(request.build()).execute()) {
            text = response.body() == null ? "" : response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            callback.onFailure(new ApiException(-1, e.getMessage()));
            return;
        }
        // Runs outside the try, so an exception from the mapper or onSuccess goes to the caller
        // rather than to onFailure.
        callback.onSuccess(callback.getMapper().apply(text));
    }

    public static class Builder {
        /**
         * build() passes this same object, so later changes to it alter the built client's base
         * URL, though not its timeouts, which OkHttp took at construction.
         */
        public final HttpConfig config = new HttpConfig();

        public Builder baseUrl(String baseUrl) {
            config.baseUrl = baseUrl;
            return this;
        }

        public Builder timeout(int millis) {
            config.timeoutMillis = millis;
            return this;
        }

        public HttpClient build() {
            return new DefaultHttpClient(config);
        }
    }
}
