package webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import webconfig.WebViewConfig;

/** The web view inside a HogeWebView: scripts, DOM storage and inline media on, the app's user agent. */
public class DefaultWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public DefaultWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        if (!WebViewConfig.getUserAgent().isEmpty()) settings.setUserAgentString(WebViewConfig.getUserAgent());
    }
}
