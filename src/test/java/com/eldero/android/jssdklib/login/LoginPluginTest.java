/*
 * Runs the login plugin's actions from a page against a local JssdkServer that issues tickets.
 * Login goes through LoginActivity started for a result, then the result is handed back to the
 * page's host, and then a consent dialog appears. The logged-in user is kept as JSON under
 * userinfo in the user_info preferences, and its token is what the server turns into a ticket. The
 * preferences are cleared before each test, so each test starts logged out.
 */
package com.eldero.android.jssdklib.login;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    public void openPage() throws Exception {
        JsPage.init(RuntimeEnvironment.getApplication(), server.baseUrl());
        ApiConfig.isvalid = true;
        page = JsPage.open("https://pages.example/user.html");
        // Both the user_info file and the default preferences are cleared, so no login from an
        // earlier test remains.
        SPUtils.getInstance("user_info").clear(true);
        SPUtils.getInstance().clear(true);
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    private String exec(String action) throws Exception {
        return page.exec("LoginPlugin", action, "[]");
    }

    @Test
    public void loginThenTicketUserInfoAndLogout() throws Exception {
        assertTrue(exec("getUserInfo").endsWith("s未登录"));
        // With no user logged in, loginApp answers nothing yet and starts LoginActivity for a
        // result.
        assertNull(exec("loginApp"));
        ShadowActivity.IntentForResult started = shadowOf(page.host).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(android.R.id.edit)).setText("li");
        login.findViewById(android.R.id.button1).performClick();
        // The result is delivered to the host by hand, as Android would when the login screen
        // closes.
        shadowOf(page.host).receiveResult(started.intent, Activity.RESULT_OK, null);
        // the consent dialog, once
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        String user = SPUtils.getInstance("user_info").getString("userinfo");
        // The final answer is the ticket the server derives from the stored user's token.
        assertTrue(page.awaitMessages().endsWith("s" + server.ticket(new JSONObject(user).getString("token"))));

        assertTrue(exec("getUserInfo").endsWith("s" + user));
        // Once a user is logged in, loginApp answers at once instead of returning null.
        assertTrue(exec("loginApp").endsWith("s已登录"));
        assertTrue(exec("logout").endsWith("s注销成功"));
        // After logout, getTicket answers with the same text getUserInfo gave before login. A
        // second logout gets a different answer, since no user is stored.
        assertTrue(exec("getTicket").endsWith("s未登录"));
        assertTrue(exec("logout").endsWith("s暂无用户登录信息"));
    }

    @Test
    public void cancelledLoginAndFailedTicketAnswerThePage() throws Exception {
        assertNull(exec("loginApp"));
        ShadowActivity.IntentForResult started = shadowOf(page.host).getNextStartedActivityForResult();
        shadowOf(page.host).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled login answers with the same text getUserInfo gives when no user is stored.
        assertTrue(page.messages().endsWith("s未登录"));

        // Storing a user directly lets getTicket skip the login screen and go straight to the
        // consent dialog.
        SPUtils.getInstance("user_info").put("userinfo", "{\"token\":\"t1\"}");
        assertNull(page.execOffMain("LoginPlugin", "getTicket", "[]"));
        // the consent dialog, then the ticket server is gone
        shadowOf(Looper.getMainLooper()).idle();
        // The server stops before consent is given, so the ticket request fails and the page gets
        // the F09 LoginPlugin reply.
        server.shutdown();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(page.awaitMessages().contains(" F09 LoginPlugin"));
    }
}
