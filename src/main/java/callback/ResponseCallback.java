package callback;

/** Hears the end of a request made by http.RequestBuilder, on the main thread. */
public interface ResponseCallback<T> {

    /** @param errorCode the HTTP status, or -1 when no answer came */
    void onFail(int errorCode, String errorMessage);

    void onSuccess(T response);
}
