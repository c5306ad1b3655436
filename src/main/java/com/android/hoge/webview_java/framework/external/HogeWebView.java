package com.android.hoge.webview_java.framework.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import browser.WebViewListener;
import jsbridge.ViewPosition;
import webclient.WebClient;
import webview.DefaultWebView;

/**
 * The app's web container: a DefaultWebView whose page and chrome events go to one WebViewListener,
 * with native views laid over the page, and arguments the host hands to the page's scripts.
 */
public class HogeWebView extends FrameLayout {
    private final DefaultWebView webView;
    private final WebClient client = new WebClient();
    private WebViewListener listener;
    private String customArguments;

    public HogeWebView(Context context) {
        this(context, null);
    }

    public HogeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new DefaultWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(client);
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
                return listener != null && listener.onShowFileChooser(view, callback, params);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (listener != null) listener.onPermissionRequest(request);
                else request.deny();
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        });
    }

    public DefaultWebView getIWebView() {
        return webView;
    }

    public void setIWebClientListener(WebViewListener listener) {
        this.listener = listener;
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

    /** Lays [view] over the page at [position] (dp). */
    public void addOverlayView(View view, ViewPosition position) {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams((int) (position.width * density), (int) (position.height * density));
        params.leftMargin = (int) (position.left * density);
        params.topMargin = (int) (position.top * density);
        addView(view, params);
    }

    public void destroy() {
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }
}
