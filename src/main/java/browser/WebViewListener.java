package browser;

import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/** What a page in a HogeWebView tells its host. */
public interface WebViewListener {
    void onReceivedTitle(WebView view, String title);

    /** Null or false: the web view loads the link itself. */
    Boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    /** The page asks for the camera or microphone; unless a host answers, it is refused. */
    default void onPermissionRequest(PermissionRequest request) {
        if (request != null) request.deny();
    }
}
