package com.eldero.android.jssdklib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.android.jssdklib.JsPage;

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
    private final String server = TestApiServer.INSTANCE.start().url("/").toString();
    private JsPage page;

    @Before
    public void openPage() {
        page = JsPage.open("https://pages.example/list.html");
    }

    @After
    public void restoreSwitch() {
        ApiConfig.requestEnabled = true;
    }

    /** The JSON the page gets: the message's text after the callback id. */
    private JSONObject request(String url, String data, String header) throws Exception {
        assertNull(page.exec("RequestPlugin", "request", new org.json.JSONArray().put(url).put(data).put(header).toString()));
        String message = page.awaitMessages();
        assertTrue(message, message.contains(" S01 "));
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    @Test
    public void getsWithDataAndPostsWithHeaders() throws Exception {
        JSONObject get = request(server + "items", "{\"page\":2}", "");
        assertEquals("GET", get.getString("method"));
        assertEquals("2", get.getJSONObject("query").getString("page"));

        JSONObject post = request(server + "items", "{\"name\":\"a b\"}", "{\"X-DEVICE-TYPE\":\"h5\"}");
        assertEquals("POST", post.getString("method"));
        assertEquals("name=a%20b", post.getString("body"));
        assertEquals("h5", post.getString("device"));
    }

    @Test
    public void answersAnArrayOrTextAsSent() throws Exception {
        page.exec("RequestPlugin", "request", "[\"" + server + "list\",\"{\\\"a\\\":\\\"x\\\"}\",\"\"]");
        assertTrue(page.awaitMessages().endsWith(" [\"x\"]"));
        page.exec("RequestPlugin", "request", "[\"" + server + "status/200\",\"\",\"\"]");
        assertTrue(page.awaitMessages().endsWith(" sstatus 200"));
    }

    @Test
    public void failureAndBadArguments() throws Exception {
        MockWebServer gone = new MockWebServer();
        gone.start();
        String url = gone.url("/items").toString();
        gone.shutdown();
        page.exec("RequestPlugin", "request", "[\"" + url + "\",\"\",\"\"]");
        assertTrue(page.awaitMessages().contains(" s获取数据失败java.net.ConnectException"));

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
