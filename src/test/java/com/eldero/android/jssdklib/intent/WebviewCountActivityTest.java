/*
 * Checks WebviewCountActivity, which asks the JssdkServer for the app's settings before loading
 * its page and then reports page use and HTTP errors back to it. Each test gets a fresh server and
 * a JsPage.init against it. The request init sends is taken first, so later takeRequest calls read
 * the activity's own requests in order. The settings reply sets static ApiConfig switches, which
 * the tests read and the teardown puts back.
 */
package com.eldero.android.jssdklib.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ApiConfig;
import jssdkserver.JssdkServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import start.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WebviewCountActivityTest {
    private JssdkServer server;

    @Before
    public void startServer() throws Exception {
        server = new JssdkServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_SIGN_KEY");
        JsPage.init(RuntimeEnvironment.getApplication(), server.baseUrl());
        // Consumes the request JsPage.init makes, so the next takeRequest returns the activity's
        // settings request.
        assertEquals("", server.takeRequest(5000).fields.get("appkey"));
        ApiConfig.isvalid = true;
    }

    @After
    public void stopServer() {
        server.shutdown();
        // The first test turns notifications off through the server, and this static switch would
        // otherwise stay off for later tests.
        ApiConfig.notificationEnabled = true;
    }

    @Test
    public void loadsThePageWithTheServersSwitchesAndReportsUseAndErrors() throws Exception {
        // With the pageview module off on the server, the settings reply turns notificationEnabled
        // off while the device, request and login switches stay on.
        server.setModule("pageview", false);
        String page = server.baseUrl() + "pages/apply.html";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewCountActivity.intentActivity(caller, page, "Apply", "apply", "0", "0", "");
        Intent started = shadowOf(caller).getNextStartedActivity();
        WebviewCountActivity activity = Robolectric.buildActivity(WebviewCountActivity.class, started).setup().get();
        WebView webView = activity.findViewById(R.id.cordova_webview);

        // The activity sends its settings request, carrying the page URL, before the page loads.
        JssdkServer.Received settings = server.takeRequest(5000);
        assertEquals("/jssdk/app/secret", settings.path);
        assertEquals(page, settings.fields.get("url"));
        // The load comes only after the settings reply is back, so this polls for up to 5 s,
        // running the main looper every 10 ms.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(webView).getLastLoadedUrl() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertFalse(ApiConfig.notificationEnabled);
        assertTrue(ApiConfig.deviceEnabled && ApiConfig.requestEnabled && ApiConfig.loginEnabled);
        // With notifications off, an alert from the page shows no dialog.
        new JsPage(activity, page).exec("NotificationPlugin", "alert", "[\"t\",\"m\",\"OK\"]");
        assertNull(ShadowDialog.getLatestDialog());

        // Loading the page is reported as a use with logType 1 and the app id.
        JssdkServer.Received use = server.takeRequest(5000);
        assertEquals("/jssdk/statistics/count", use.path);
        assertEquals("1", use.fields.get("logType"));
        assertEquals("YOUR_APP_ID", use.fields.get("appId"));

        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null);
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, null, notFound);
        // Two identical 404 errors give a single error report; the 300 ms wait that finds no
        // further request shows the second was not sent.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, null, notFound);
        JssdkServer.Received error = server.takeRequest(5000);
        assertEquals("3", error.fields.get("logType"));
        assertEquals("1", error.fields.get("errorCode"));
        assertNull(server.takeRequest(300));
    }

    @Test
    public void aSettingsReplyThatIsNotJsonStillLoadsThePage() throws Exception {
        MockWebServer busy = new MockWebServer();
        busy.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // Points the settings request at a server whose reply is HTML rather than JSON; the page
        // must load anyway.
        ApiConfig.appSecretFullUrl = busy.url("/jssdk/app/secret").toString();
        String page = server.baseUrl() + "pages/apply.html";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewCountActivity.intentActivity(caller, page, "Apply", "apply", "0", "0", "");
        WebviewCountActivity activity = Robolectric.buildActivity(WebviewCountActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.cordova_webview);
        assertTrue(AppRun.INSTANCE.await(() -> page.equals(shadowOf(webView).getLastLoadedUrl())));
        busy.shutdown();
    }
}
