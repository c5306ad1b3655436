/*
 * Checks that initJSSDK derives the ApiConfig addresses from the base URL it is given. It also
 * checks that it sends a signed validity check to a local JssdkServer, and that the server's
 * refusal later clears ApiConfig.isvalid.
 */
package com.eldero.android.jssdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ApiConfig;
import jssdkserver.JssdkServer;
import utils.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class ElderoJSSDKTest {
    /**
     * One server per test instance, stopped in stopServer after each test.
     */
    private final JssdkServer server = new JssdkServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_SIGN_KEY");

    public ElderoJSSDKTest() throws Exception {
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    @Test
    public void initPointsTheSdkAtItsServerWhichRefusesTheApp() throws Exception {
        // Starting from true means the later false can only come from the server's answer.
        ApiConfig.isvalid = true;
        ElderoJSSDK.initJSSDK(RuntimeEnvironment.getApplication(), "key-1", "secret-1", server.baseUrl());
        assertEquals(server.baseUrl(), ApiConfig.baseUrl);
        assertEquals(server.baseUrl() + "jssdk/app/secret", ApiConfig.appSecretFullUrl);
        assertEquals(server.baseUrl() + "jssdk/statistics/count", ApiConfig.statisticsUrl);

        JssdkServer.Received check = server.takeRequest(5000);
        assertEquals("/jssdk/app/checkValid", check.path);
        assertEquals("key-1", check.fields.get("appkey"));
        assertEquals("com.torvevo.zhtx", check.fields.get("packageName"));
        // The sign is CryptoUtil.sign of the sent timestamp followed by a fixed suffix.
        assertEquals(CryptoUtil.sign(check.fields.get("timestamp") + "SIGN_SALT_PLACEHOLDER"), check.fields.get("sign"));
        // Polls for up to 5 s, idling the main looper every 10 ms, because the refusal arrives
        // after the request without a fixed delay.
        for (long end = System.currentTimeMillis() + 5000; ApiConfig.isvalid && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(ApiConfig.isvalid);
    }
}
