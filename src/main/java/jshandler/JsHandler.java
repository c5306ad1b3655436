package jshandler;

import com.android.hoge.webview_java.framework.external.HogeWebView;

import jsbridge.JsCallback;

/** Answers one bridge call of a page: its web view, the argument the page gave ("" for none), and where the reply goes. */
public interface JsHandler {
    void handle(HogeWebView webView, String param, JsCallback callback);
}
