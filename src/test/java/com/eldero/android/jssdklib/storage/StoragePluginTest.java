/*
 * Checks StoragePlugin through a JsPage. A key is saved, read back, removed and then reads as
 * empty. A JSON object is also encrypted field by field and must decrypt to the same object.
 */
package com.eldero.android.jssdklib.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.eldero.android.jssdklib.JsPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ApiConfig;
@RunWith(RobolectricTestRunner.class)
public class StoragePluginTest {
    private JsPage page;

    @Before
    public void openPage() {
        ApiConfig.isvalid = true;
        page = JsPage.open("https://pages.example/notes.html");
    }

    private JSONObject json(String action, JSONObject arg) throws Exception {
        String message = page.exec("StoragePlugin", action, "[" + arg + "]");
        // The reply has a prefix before its JSON, so parsing starts at the first brace; a reply
        // with no brace makes indexOf return -1 and substring throw.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    @Test
    public void setGetAndRemoveAnItem() throws Exception {
        assertTrue(page.exec("StoragePlugin", "setItem", "[\"city\",\"Nanjing\"]").endsWith("s保存成功"));
        assertTrue(page.exec("StoragePlugin", "getItem", "[\"city\"]").endsWith("sNanjing"));
        assertTrue(page.exec("StoragePlugin", "removeItem", "[\"city\"]").endsWith("s删除成功"));
        // After removal getItem still answers, but with nothing after the s marker.
        assertTrue(page.exec("StoragePlugin", "getItem", "[\"city\"]").endsWith(" s"));
    }

    @Test
    public void encryptsAndDecryptsEachValue() throws Exception {
        JSONObject plain = new JSONObject().put("id", "320102").put("name", "李");
        JSONObject sealed = json("encrypt", plain);
        assertNotEquals("320102", sealed.getString("id"));
        // The whole decrypted object is compared as a string, so both values and key order must
        // come back unchanged.
        assertEquals(plain.toString(), json("decrypt", sealed).toString());
    }
}
