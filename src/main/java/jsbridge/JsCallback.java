package jsbridge;

/** Hands a handler's reply back to the page that called it (null reaches the page as null). */
public interface JsCallback {
    void onResult(String result);
}
