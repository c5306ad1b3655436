/*
 * Checks the real-name auth flow that RealAuthPlugin opens. showAuthAlert starts
 * JSFouthAuthActivity for a result, which looks the user up at a local GovGatewayServer and offers
 * the next level. After a liveness check through FaceCamera, the screen raises the level at the
 * gateway. Before each test the ApiConfig gateway URLs are pointed at the local server, and they
 * are restored afterwards. answer() hands a finished screen's result to the page's host, and
 * messages() reads the JSON the page receives.
 */
package com.eldero.android.jssdklib.realauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.eldero.android.jssdklib.FaceCamera;
import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.R;
import com.eldero.android.jssdklib.intent.WebviewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.ApiConfig;
import jssdkserver.GovGatewayServer;

@RunWith(RobolectricTestRunner.class)
public class RealAuthPluginTest {
    private static final String PAGE = "https://pages.example/auth.html";
    private final GovGatewayServer gateway = new GovGatewayServer(ApiConfig.appMark, ApiConfig.appSecret, "YOUR_AES_KEY");
    /**
     * Holds the original gateway URLs, read when the instance is built and before openPage changes
     * them, so restore() can put them back.
     */
    private final String userUrl = ApiConfig.govUserUrl;
    private final String levelUrl = ApiConfig.govLevelUrl;
    private WebviewActivity host;
    private JsPage page;

    public RealAuthPluginTest() throws Exception {
    }

    @Before
    public void openPage() throws Exception {
        ApiConfig.isvalid = true;
        // Both gateway endpoints now point at the local server.
        ApiConfig.govUserUrl = gateway.baseUrl() + "jsjis/gateway/interface.do";
        ApiConfig.govLevelUrl = gateway.baseUrl() + "jmportal/interfaces/changeAuthLevel.do";
        // The tok user is at level three, with identity fields filled in.
        gateway.addUser("tok", new JSONObject().put("name", "Li").put("cardid", "320101").put("uuid", "u-1")
                .put("authlevel", "3").put("mobile", "13800000000"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.URL, PAGE).putExtra(WebviewActivity.TITLE, "auth");
        host = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        page = new JsPage(host, PAGE);
    }

    @After
    public void restore() {
        gateway.shutdown();
        ApiConfig.govUserUrl = userUrl;
        ApiConfig.govLevelUrl = levelUrl;
        ApiConfig.mediaResourceEnabled = true;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 s in all, running the main looper each
     * round so work posted there gets run. It fails the test if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** showAuthAlert: the level screen opens with the user's level from the gateway. */
    private JSFouthAuthActivity openLevelScreen(String token) throws Exception {
        FaceCamera.signIn(token);
        page.exec("RealAuthPlugin", "showAuthAlert", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(JSFouthAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        JSFouthAuthActivity screen = Robolectric.buildActivity(JSFouthAuthActivity.class, started.intent).setup().get();
        // Waits until the screen's progress dialog is gone, after which the screen's level text is
        // read.
        await(() -> !screen.pDialog.isShowing());
        return screen;
    }

    /** The screen's answer handed back to the page's host, as Android does when it closes. */
    private String answer(JSFouthAuthActivity screen) throws Exception {
        // Only a finished screen has an answer to hand back.
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(new Intent(host, JSFouthAuthActivity.class),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return page.messages();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(JSFouthAuthActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = FaceCamera.StrictCamera.class)
    public void livenessPassRaisesTheLevelAtTheGateway() throws Exception {
        JSFouthAuthActivity screen = openLevelScreen("tok");
        // User tok is at level three, so the screen offers the way to level four.
        assertEquals("认证等级:三级", text(screen, R.id.reallevel));
        assertEquals("前往认证", text(screen, R.id.tv_level4));
        screen.findViewById(R.id.tv_level4).performClick();
        // The liveness check opened the camera with a 960x480 preview.
        assertEquals("960x480", FaceCamera.capture().camera.getParameters().get("preview-size"));
        FaceCamera.sees(true);
        await(screen::isFinishing);
        // A passing check raises the level to 4 at the gateway, and the page is answered with that
        // level.
        assertEquals("4", gateway.authLevel("tok"));
        assertTrue(answer(screen).endsWith("{\"result\":\"true\",\"msg\":\"用户等级提升成功\",\"authLevel\":\"4\"}"));
    }

    @Test
    public void livenessCancelledAnswersFailed() throws Exception {
        JSFouthAuthActivity screen = openLevelScreen("tok");
        screen.findViewById(R.id.tv_level4).performClick();
        // Running the looper 10 s ahead brings up the dialog whose cancel button is pressed next.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        ShadowDialog.getLatestDialog().findViewById(cn.lansatec.libproject.R.id.tv_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling leaves the user at level three at the gateway.
        assertEquals("3", gateway.authLevel("tok"));
        assertTrue(answer(screen).endsWith("{\"result\":\"false\",\"errorMsg\":\"用户等级提升失败\"}"));
    }

    @Test
    public void backAnswersCancelled() throws Exception {
        JSFouthAuthActivity screen = openLevelScreen("tok");
        ((android.view.ViewGroup) screen.findViewById(R.id.top_toolbar)).getChildAt(0).performClick();
        assertTrue(answer(screen).endsWith("{\"result\":\"false\",\"errorMsg\":\"用户取消等级提升\"}"));
    }

    @Test
    public void levelTwoMustFirstBeRealNamed() throws Exception {
        // A level-two user with only a uuid and a level gets a different status text. Asking for
        // level four then only shows a toast and keeps the screen open.
        gateway.addUser("tok2", new JSONObject().put("uuid", "u-2").put("authlevel", "2"));
        JSFouthAuthActivity screen = openLevelScreen("tok2");
        assertEquals("手机认证用户", text(screen, R.id.realstatus));
        screen.findViewById(R.id.tv_level4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先进行实名用户认证！", toastText());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownTokenOrGatewayDownAnswersFailed() throws Exception {
        // The loop tries an unknown token first, then a known one with the gateway stopped. Both
        // paths must close the screen with the same failure answer and leave no progress dialog
        // showing.
        for (String token : new String[]{"nobody", "tok"}) {
            if ("tok".equals(token)) {
                gateway.shutdown();
            }
            FaceCamera.signIn(token);
            page.exec("RealAuthPlugin", "showAuthAlert", "[]");
            shadowOf(Looper.getMainLooper()).idle();
            JSFouthAuthActivity screen = Robolectric.buildActivity(JSFouthAuthActivity.class,
                    shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
            await(screen::isFinishing);
            assertFalse(screen.pDialog.isShowing());
            assertTrue(answer(screen).endsWith("{\"result\":\"false\",\"errorMsg\":\"用户等级提升失败\"}"));
        }
    }

    @Test
    public void livenessStartsOnlyWithBothPermissions() throws Exception {
        JSFouthAuthActivity screen = openLevelScreen("tok");
        // Both permissions are denied on the application, so the click has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.tv_level4).performClick();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions; // storage, camera
        // An empty result, as when the request dialog is dismissed, comes first and must not start
        // the camera.
        screen.onRequestPermissionsResult(0, new String[0], new int[0]); // the dialog dismissed
        // Storage granted with camera denied still blocks the check: no camera is captured and a
        // toast reports it.
        screen.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FaceCamera.capture());
        assertEquals("权限检测失败，请检查应用权限设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchedOffItToastsAndRefuses() throws Exception {
        // With the media switch off, showAuthAlert shows a toast and the reply contains Invalid
        // action instead of opening the screen.
        ApiConfig.mediaResourceEnabled = false;
        String reply = page.exec("RealAuthPlugin", "showAuthAlert", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("媒体资源组件未被开启", toastText());
        assertTrue(reply, reply.contains("Invalid action"));
    }
}
