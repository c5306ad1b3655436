/*
 * Checks WebviewActivity, which hosts a page in a WebView under a top bar, by starting it as an
 * app would and then driving its WebViewClient callbacks by hand. open() initialises JsPage
 * against a local JssdkServer and lets WebviewActivity.intentActivity build the start intent from
 * a caller activity. It then launches the activity from that intent. finish() replays a page load
 * by calling onPageStarted and onPageFinished and then running the main looper, after which the
 * tests read view visibility. The last test runs WebviewActivity and WebviewCountActivity side by
 * side without forcing isvalid true.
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
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

import app.ApiConfig;
import jssdkserver.JssdkServer;
import start.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private static final String PAGE = "https://pages.example/home.html";

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which
     * stopServer shuts down.
     */
    private final JssdkServer server = new JssdkServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_SIGN_KEY");

    /**
     * A field initializer that throws a checked exception requires every constructor to declare
     * it, which is why this empty constructor declares Exception.
     */
    public WebviewActivityTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** The README's example: init the SDK against the stand-in server, then open a page. */
    private WebviewActivity open(String topType) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JsPage.init(caller, server.baseUrl());
        ApiConfig.isvalid = true;
        WebviewActivity.intentActivity(caller, PAGE, "Home", "0", topType);
        // intentActivity only starts an activity from the caller; the recorded intent is taken
        // from the shadow and used to create the WebviewActivity itself.
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(WebviewActivity.class, started).setup().get();
    }

    private static void finish(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        // Runs the UI work the callbacks posted to the main thread, so visibility checks made
        // after finish() see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostsThePageUnderItsTopBar() throws Exception {
        WebviewActivity activity = open("0");
        WebView webView = activity.findViewById(R.id.cordova_webview);
        ShadowWebView page = shadowOf(webView);
        // The WebView loads the URL that was passed to intentActivity.
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode()); // no http script on the https page
        assertEquals("Home", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());
        Set<Object> icons = new HashSet<>(); // back, close, refresh and share: a placeholder each
        for (int id : new int[]{R.id.top_back_iv, R.id.top_close_iv, R.id.top_refresh_iv, R.id.top_share_iv}) {
            // Drawables from one resource share one ConstantState, so four distinct entries mean
            // each icon has its own drawable.
            icons.add(((ImageView) activity.findViewById(id)).getDrawable().getConstantState());
        }
        assertEquals(4, icons.size());
        finish(webView, PAGE);
        // On the first page, with no back history, the close icon stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_close_iv).getVisibility());

        // Once the WebView reports it can go back, the next finished load shows the close icon.
        // Back then navigates inside the page without finishing the activity, while close finishes
        // it.
        page.setCanGoBack(true);
        finish(webView, PAGE + "#next");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_close_iv).getVisibility());
        activity.findViewById(R.id.top_back_iv).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.top_close_iv).performClick();
        assertTrue(activity.isFinishing());

        // Top type 1 hides the whole top bar.
        assertEquals(View.GONE, open("1").findViewById(R.id.top_rl).getVisibility());
    }

    @Test
    public void showsTheErrorViewAndRefreshRetriesTheFailedUrl() throws Exception {
        WebviewActivity activity = open("0");
        WebView webView = activity.findViewById(R.id.cordova_webview);
        String failed = "https://pages.example/missing.html";
        // A host lookup failure followed by the load finishing shows the error view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", failed);
        finish(webView, failed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_rl).getVisibility());

        activity.findViewById(R.id.top_refresh_iv).performClick();
        // Refresh loads the failed URL again.
        assertEquals(failed, shadowOf(webView).getLastLoadedUrl());
        finish(webView, failed);
        // A load that finishes without an error hides the error view again.
        assertEquals(View.GONE, activity.findViewById(R.id.error_rl).getVisibility());
    }

    @Test
    public void attachmentsAskFirstAndBackUrlsClose() throws Exception {
        WebviewActivity activity = open("0");
        WebView webView = activity.findViewById(R.id.cordova_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A PDF link is intercepted: a dialog asks first and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pages.example/form.pdf"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A back URL is also intercepted, and it closes the activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pages.example/back"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedAppGetsNoPageInEitherHost() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        JsPage.init(caller, server.baseUrl());
        // Unlike open(), this test does not force isvalid true after init; both hosts must then
        // load no page and show their error view.
        WebviewActivity.intentActivity(caller, PAGE, "Home", "0", "0");
        Activity plain = Robolectric.buildActivity(WebviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebviewCountActivity.intentActivity(caller, PAGE, "Apply", "apply", "0", "0", "");
        Activity counted = Robolectric.buildActivity(WebviewCountActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // WebviewCountActivity reaches its error view asynchronously, so the test waits for it
        // with AppRun before checking both hosts.
        AppRun.INSTANCE.await(() -> counted.findViewById(R.id.error_rl).getVisibility() == View.VISIBLE);
        for (Activity host : new Activity[] {plain, counted}) {
            assertNull(shadowOf((WebView) host.findViewById(R.id.cordova_webview)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, host.findViewById(R.id.error_rl).getVisibility());
        }
    }
}
