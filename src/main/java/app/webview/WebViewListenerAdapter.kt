/*
 * Gives each WebViewListener callback a body that does nothing or returns a neutral value, so a
 * subclass overrides only what it needs. The notification callbacks are empty, and the
 * value-returning ones decline to intercept or take over anything.
 */
package app.webview

import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import browser.WebViewListener

/**
 * WebViewListener 空实现适配器。
 *
 * 提供 WebViewListener 接口方法的默认空实现，
 * 子类可按需重写特定方法，避免实现不需要处理的回调方法。
 */
abstract class WebViewListenerAdapter : WebViewListener {

    override fun onReceivedTitle(view: WebView?, title: String?) {}

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean? {
        // The nullable return type permits null, but this default always answers false.
        return false
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Returning null supplies no substitute response for the request.
        return null
    }

    override fun onPageFinished(view: WebView?, url: String?) {}

    override fun onProgressChanged(view: WebView?, newProgress: Int) {}

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}

    override fun onHideCustomView() {}

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // Returns false without ever invoking filePathCallback, reporting that no chooser was
        // shown.
        return false
    }
}
