package com.eldero.android.jssdklib.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.eldero.android.jssdklib.ElderoJSSDK;
import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ApiConfig;
import jssdkserver.JssdkServer;
import login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
    private final JssdkServer server = new JssdkServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_SIGN_KEY");
    private JsPage page;

    public LoginPluginTest() throws Exception {
    }

    @Before
    public void openPage() {
        page = JsPage.open("https://pages.example/user.html");
        ElderoJSSDK.initJSSDK(page.host, server.baseUrl());
        SPUtils.getInstance("user_info").clear(true);
        SPUtils.getInstance().clear(true);
    }

    @After
    public void stop() {
        server.shutdown();
        ApiConfig.loginEnabled = true;
    }

    private static void consent() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
    }

    @Test
    public void loginThenTicketUserInfoAndLogout() throws Exception {
        assertTrue(page.exec("LoginPlugin", "getUserInfo", "[]").endsWith("s未登录"));
        assertNull(page.exec("LoginPlugin", "loginApp", "[]"));
        ShadowActivity.IntentForResult started = shadowOf(page.host).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(android.R.id.edit)).setText("li");
        login.findViewById(android.R.id.button1).performClick();
        assertTrue(login.isFinishing());
        shadowOf(page.host).receiveResult(started.intent, Activity.RESULT_OK, null);
        consent();
        String user = SPUtils.getInstance("user_info").getString("userinfo");
        String token = new JSONObject(user).getString("token");
        assertTrue(page.awaitMessages().endsWith("s" + server.ticket(token)));

        // consent is asked once
        assertTrue(page.exec("LoginPlugin", "getUserInfo", "[]").endsWith("s" + user));
        assertTrue(page.exec("LoginPlugin", "loginApp", "[]").endsWith("s已登录"));
        assertTrue(page.exec("LoginPlugin", "logout", "[]").endsWith("s注销成功"));
        assertTrue(page.exec("LoginPlugin", "getTicket", "[]").endsWith("s未登录"));
        assertTrue(page.exec("LoginPlugin", "logout", "[]").endsWith("s暂无用户登录信息"));
    }

    @Test
    public void refusingConsentClosesThePage() throws Exception {
        SPUtils.getInstance("user_info").put("userinfo", "{\"token\":\"t1\"}", true);
        assertNull(page.exec("LoginPlugin", "getTicket", "[]"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(page.host.isFinishing());
    }

    @Test
    public void switchedOffItToastsAndNeverAnswers() throws Exception {
        ApiConfig.loginEnabled = false;
        assertNull(page.exec("LoginPlugin", "loginApp", "[]"));
        assertEquals("用户相关组件未被开启", JsPage.toast());
    }
}
