package com.eldero.android.jssdklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldero.android.jssdklib.intent.WebviewActivity;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

import app.ApiConfig;
import start.AppRun;
import ta.SdkInitializer;

/** The page side of a Cordova host: opens the bridge as cordova.js does and calls cordova.exec through it. */
public final class JsPage {
    public final Activity host;
    private final ExposedJsApi api;
    private final int secret;
    private int callbackId;

    public JsPage(Activity host, String origin) {
        this.host = host;
        WebView webView = host.findViewById(R.id.cordova_webview);
        api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // the page has loaded (no load timeout later)
        shadowOf(webView).getWebViewClient().onPageStarted(webView, origin, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, origin);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, origin, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** cordova.exec(ok, fail, service, action, args): the messages answered at once. */
    public String exec(String service, String action, String jsonArgs) throws Exception {
        return api.exec(secret, service, action, service + (++callbackId), jsonArgs);
    }

    /** {@link #exec} from a thread of its own, as the web view's bridge thread calls it (not the main thread). */
    public String execOffMain(String service, String action, String jsonArgs) throws Exception {
        FutureTask<String> call = new FutureTask<>(() -> exec(service, action, jsonArgs));
        new Thread(call).start();
        return call.get();
    }

    /** initJSSDK against the stand-in server, once its refusal of the app has landed (tests set ApiConfig.isvalid after it). */
    public static void init(Context context, String baseUrl) {
        ApiConfig.isvalid = true;
        ElderoJSSDK.initJSSDK(context, baseUrl);
        AppRun.INSTANCE.await(() -> !ApiConfig.isvalid);
    }

    /** The page at url in a WebviewActivity (the app handed to the SDK's utilities, as initJSSDK does). */
    public static JsPage open(String url) {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.URL, url).putExtra(WebviewActivity.TITLE, "page");
        return new JsPage(Robolectric.buildActivity(WebviewActivity.class, intent).setup().get(), url);
    }

    /** The messages that come within 5 s (a server's answer). */
    public String awaitMessages() throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String messages = messages();
            if (messages != null) {
                return messages;
            }
        }
        return null;
    }

    /** The messages the page polls for later (a dialog's answer). */
    public String messages() throws Exception {
        return api.retrieveJsMessages(secret, false);
    }

    /** The text of the last toast shown. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
