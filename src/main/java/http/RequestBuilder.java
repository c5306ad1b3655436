/*
 * Collects parameters for one URL and sends them asynchronously through the shared Retrofit
 * RequestService. execute picks a GET when no parameter was added, otherwise a form POST with no
 * extra headers; the reply reaches a ResponseCallback as the body text or as a code and message.
 */
package http;

import java.util.HashMap;
import java.util.Map;

import callback.ResponseCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** One request by its full URL: a form POST when parameters were added, else a GET. */
public final class RequestBuilder {
    private final String url;
    private final Map<String, String> params = new HashMap<>();

    private RequestBuilder(String url) {
        this.url = url;
    }

    public static RequestBuilder create(String url) {
        return new RequestBuilder(url);
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void execute(ResponseCallback<String> callback) {
        RequestService service = HttpManager.intance.create(RequestService.class);
        // With params empty the GET's query map adds nothing, so the URL is sent exactly as given.
        Call<String> call = params.isEmpty() ? service.get(url, params) : service.post(new HashMap<>(), url, params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful status with no body is reported as a failure with that status code.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFail(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport errors use code -1; String.valueOf turns a null message into "null".
                callback.onFail(-1, String.valueOf(t.getMessage()));
            }
        });
    }
}
