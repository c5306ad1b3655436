/*
 * Forwards three WebViewClient hooks to one optional listener set through setListener. Without a
 * listener, the web view loads links and requests itself.
 */
package webclient;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import browser.WebViewListener;

/** The page-loading client of a HogeWebView: hands link, request and page-end events to its listener. */
public class WebClient extends WebViewClient {
    private WebViewListener listener;

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null answer from the listener counts as not taken, so the Boolean is unboxed only
        // after the null check. False lets the web view load the URL.
        Boolean taken = listener == null ? null : listener.shouldOverrideUrlLoading(view, request);
        return taken != null && taken;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return listener == null ? null : listener.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) listener.onPageFinished(view, url);
    }
}
