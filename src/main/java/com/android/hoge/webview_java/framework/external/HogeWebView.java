/*
 * Hosts one DefaultWebView that fills a FrameLayout, and routes its events to the single listener
 * that both the WebClient and an inline WebChromeClient read at event time, so the listener may be
 * set after construction. A page's callHandler is posted to the main thread and dispatched by name
 * in WebViewComponent. Its result goes back by running the configured callback function in the
 * page. Overlay views are added as later children, so they draw above the page.
 */
package com.android.hoge.webview_java.framework.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

import browser.WebViewListener;
import jsbridge.ViewPosition;
import jsbridge.WebViewComponent;
import webclient.WebClient;
import webview.DefaultWebView;

/**
 * The app's web container: a DefaultWebView whose page and chrome events go to one WebViewListener,
 * with native views laid over the page, arguments the host hands to the page's scripts, and the JS bridge: a page's
 * call goes to the handler of that name in WebViewComponent, and its reply back to the page.
 */
public class HogeWebView extends FrameLayout {
    private final DefaultWebView webView;
    /**
     * Made by WebViewComponent; setIWebClientListener gives it the same listener as the chrome
     * client.
     */
    private final WebClient client = WebViewComponent.getInstance().newClient();
    /**
     * Bridge calls and replies are posted here, because WebView methods belong to the main thread
     * and JavascriptInterface methods are called on another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setIWebClientListener is called, so every forward below checks it first.
     */
    private WebViewListener listener;
    private String customArguments;

    public HogeWebView(Context context) {
        this(context, null);
    }

    public HogeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new DefaultWebView(context);
        // Added first, so the views from addOverlayView sit above it in drawing order.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(client);
        // Pages reach Bridge under the configured interface name, as name.callHandler(handler,
        // param, id).
        webView.addJavascriptInterface(new Bridge(), WebViewComponent.getInstance().getConfig().getInterfaceName());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) listener.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) listener.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (listener != null) listener.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                if (listener != null) listener.onHideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // False when there is no listener, which tells WebView that no chooser is shown.
                return listener != null && listener.onShowFileChooser(view, callback, params);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // With no listener the request is refused here; a listener that keeps the
                // interface's default method refuses it too.
                if (listener != null) listener.onPermissionRequest(request);
                else request.deny();
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A blank 1×1 bitmap as the poster, so a video shows no default placeholder image
                // before it plays.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
    }

    public DefaultWebView getIWebView() {
        return webView;
    }

    public void setIWebClientListener(WebViewListener listener) {
        this.listener = listener;
        // The client gets the same listener, so page-loading events reach it as well.
        client.setListener(listener);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public String getCustomArguments() {
        return customArguments;
    }

    public void setCustomArguments(String customArguments) {
        this.customArguments = customArguments;
    }

    /** Lays [view] over the page at [position] (px). */
    public void addOverlayView(View view, ViewPosition position) {
        LayoutParams params = new LayoutParams(position.width, position.height);
        // Left and top are truncated to whole pixels; for example, 10.7 becomes 10.
        params.leftMargin = (int) position.left;
        params.topMargin = (int) position.top;
        addView(view, params);
    }

    private void reply(String callbackId, String result) {
        // JSONObject.quote turns both values into JS string literals; for example, id 7 and result
        // ok give fn("7","ok"), and a null result is passed as JS null.
        String script = WebViewComponent.getInstance().getConfig().getCallbackFunction() + "(" + JSONObject.quote(callbackId)
                + "," + (result == null ? "null" : JSONObject.quote(result)) + ")";
        // Posted because a handler may answer on any thread, while the WebView must be called on
        // the main one.
        mainHandler.post(() -> webView.evaluateJavascript(script, null));
    }

    /** What pages call: runs on the main thread like the rest of the view. */
    public final class Bridge {
        @JavascriptInterface
        public void callHandler(String name, String param, String callbackId) {
            // Dispatch also runs on the main thread, and callbackId comes back unchanged so the
            // page can match the answer to its call.
            mainHandler.post(() -> WebViewComponent.getInstance().dispatch(HogeWebView.this, name, param,
                    result -> reply(callbackId, result)));
        }
    }

    public void destroy() {
        webView.stopLoading();
        // The WebView is detached from this layout before it is destroyed; after that, this view
        // cannot load pages again.
        removeView(webView);
        webView.destroy();
    }
}
