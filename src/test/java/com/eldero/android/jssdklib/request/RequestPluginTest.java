/*
 * Drives RequestPlugin through a JsPage against the local test API server. It checks that a call
 * with data and empty headers goes out as a GET with a query, and that one with headers goes as a
 * POST with a form body. It also checks that array and text replies reach the page as sent, and
 * how a dead server, a short argument list and the disabled switch are answered. A request returns
 * nothing from exec itself, and its answer is read afterwards with awaitMessages.
 */
package com.eldero.android.jssdklib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.android.jssdklib.JsPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ApiConfig;
import app.network.TestApiServer;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RequestPluginTest {
    /**
     * JUnit builds a new instance for every test, so this runs per test; the root URL ends in a
     * slash, so paths like items follow it directly.
     */
    private final String server = TestApiServer.INSTANCE.start().url("/").toString();
    private JsPage page;

    @Before
    public void openPage() {
        ApiConfig.isvalid = true;
        page = JsPage.open("https://pages.example/list.html");
    }

    @After
    public void restoreSwitch() {
        // requestEnabled is static and one test turns it off, so it is put back after every test
        // to keep later tests unaffected.
        ApiConfig.requestEnabled = true;
    }

    /** The answer the page gets later. */
    private String request(String... args) throws Exception {
        // The varargs become the plugin's argument array in order (url, data, headers), and exec
        // must give no immediate answer.
        assertNull(page.exec("RequestPlugin", "request", new JSONArray(args).toString()));
        return page.awaitMessages();
    }

    @Test
    public void getsWithDataAndPostsWithHeaders() throws Exception {
        // split(" ", 4) cuts off the first three space-separated fields and keeps the rest whole,
        // so index 3 is the echoed request even if the JSON holds spaces.
        JSONObject echo = new JSONObject(request(server + "items", "{\"page\":2}", "").split(" ", 4)[3]);
        assertEquals("GET", echo.getString("method"));
        assertEquals("2", echo.getJSONObject("query").getString("page"));

        echo = new JSONObject(request(server + "items", "{\"name\":\"a b\"}", "{\"X-DEVICE-TYPE\":\"h5\"}").split(" ", 4)[3]);
        assertEquals("POST", echo.getString("method"));
        // The space in "a b" arrives form-encoded as %20, and the X-DEVICE-TYPE header is echoed
        // back as device.
        assertEquals("name=a%20b", echo.getString("body"));
        assertEquals("h5", echo.getString("device"));
    }

    @Test
    public void answersAnArrayOrTextAsSent() throws Exception {
        assertTrue(request(server + "list", "{\"a\":\"x\"}", "").endsWith(" S01 RequestPlugin1 [\"x\"]"));
        assertTrue(request(server + "status/200", "", "").endsWith(" sstatus 200"));
    }

    @Test
    public void failureAndBadArguments() throws Exception {
        // Starting and at once shutting down a MockWebServer leaves a URL where nothing listens,
        // so the connection is refused.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String url = gone.url("/items").toString();
        gone.shutdown();
        assertTrue(request(url, "", "").contains(" s获取数据失败java.net.ConnectException"));
        // With only the URL given, exec answers at once with the F08 code instead of later.
        assertTrue(page.exec("RequestPlugin", "request", "[\"" + url + "\"]").contains(" F08 "));
    }

    @Test
    public void switchedOffItToastsAndNeverAnswers() throws Exception {
        ApiConfig.requestEnabled = false;
        assertNull(page.exec("RequestPlugin", "request", "[\"" + server + "items\",\"\",\"\"]"));
        assertEquals("网络请求组件未被开启", JsPage.toast());
        assertNull(page.messages());
    }
}
