package com.eldero.android.jssdklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;

/** The page side of a Cordova host: opens the bridge as cordova.js does and calls cordova.exec through it. */
public final class JsPage {
    private final ExposedJsApi api;
    private final int secret;
    private int callbackId;

    public JsPage(Activity host, String origin) {
        WebView webView = host.findViewById(R.id.cordova_webview);
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, origin, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** cordova.exec(ok, fail, service, action, args): the messages answered at once. */
    public String exec(String service, String action, String jsonArgs) throws Exception {
        return api.exec(secret, service, action, service + (++callbackId), jsonArgs);
    }

    /** The messages the page polls for later (a dialog's answer). */
    public String messages() throws Exception {
        return api.retrieveJsMessages(secret, false);
    }
}
