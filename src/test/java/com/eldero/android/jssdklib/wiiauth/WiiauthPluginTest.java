/*
 * Exercises the WiiauthPlugin face check inside a WebviewActivity that Robolectric builds with
 * native graphics. FaceCamera signs in a token, returns the capture screen while it is up, and
 * says whether a face is seen. The tests cover a pass that stores and answers a face code, a
 * liveness timeout offering a retry and failing on cancel, a missing token with an unknown action,
 * and a refused camera permission. The CircleMarkView is drawn into a bitmap so its colours can be
 * checked pixel by pixel.
 */
package com.eldero.android.jssdklib.wiiauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.eldero.android.jssdklib.FaceCamera;
import com.eldero.android.jssdklib.JsPage;
import com.eldero.android.jssdklib.intent.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.ApiConfig;
import app.dialog2.TimeOutDialog;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.view.CircleMarkView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WiiauthPluginTest {
    private static final String PAGE = "https://pages.example/face.html";
    private WebviewActivity host;
    private JsPage page;

    @Before
    public void openPage() {
        ApiConfig.isvalid = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra(WebviewActivity.URL, PAGE).putExtra(WebviewActivity.TITLE, "face");
        // setup() takes the activity through create, start and resume, so the plugin has a visible
        // host for its capture screen.
        host = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        page = new JsPage(host, PAGE);
    }

    /**
     * Each call draws the view afresh into a new ARGB_8888 bitmap of its current size, so the view
     * must already be laid out: createBitmap rejects a zero width or height.
     */
    private static int pixel(CircleMarkView marks, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void beginFaceAnswersPassWithTheFaceCode() throws Exception {
        FaceCamera.signIn("tok-1");
        page.exec("WiiauthPlugin", "beginFace", "[]");
        // The marks view is kept while the screen is up, so it can still be drawn after the screen
        // closes.
        CircleMarkView marks = FaceCamera.capture().findViewById(R.id.liveness_marks);
        // An unseen face keeps the screen open; a seen face closes it and answers the page.
        FaceCamera.sees(false);
        assertNotNull(FaceCamera.capture());
        FaceCamera.sees(true);
        assertNull(FaceCamera.capture());
        // The code in the success answer must equal the faceCode stored in the lansaTec
        // preferences.
        String code = SPUtils.getInstance("lansaTec").getString("faceCode");
        assertTrue(page.messages().endsWith("{\"result\":\"true\",\"code\":\"" + code + "\"}"));
        // the ring turned green, the tip on its red arc, drawn again on every redraw
        int r = marks.radius;
        for (int i = 0; i < 2; i++) {
            assertEquals(0xFF44D7B6, pixel(marks, r, 2 * r - 2));
            // Worked point: with radius 100 and lineHeight 10 this reads pixel (50, 43), because
            // integer division turns 100 / 3 into 33.
            assertEquals(0xFFF44E58, pixel(marks, r / 2, r / 3 + marks.lineHeight));
        }
    }

    @Test
    public void livenessTimesOutOffersRetryAndAnswersFailOnCancel() throws Exception {
        FaceCamera.signIn("tok-2");
        page.exec("WiiauthPlugin", "liveness", "[]");
        CircleMarkView marks = FaceCamera.capture().findViewById(R.id.liveness_marks);
        // Each pass waits ten seconds for the timeout. Pressing again in the first pass must
        // restart the wait, since a second dialog is expected. The second pass presses cancel.
        for (String button : new String[]{"again", "cancel"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TimeOutDialog retry = (TimeOutDialog) ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
            // While the timeout dialog is up, the marks stop running and the ring is drawn in the
            // colour checked here.
            assertFalse(marks.running);
            assertEquals(0xFFA0A0A0, pixel(marks, marks.radius, 2 * marks.radius - 2));
            retry.findViewById("again".equals(button) ? R.id.tv_again : R.id.tv_cancle).performClick();
            // idle() runs the work the click posted, so the dialog is dismissed before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(retry.isShowing());
        }
        assertNull(FaceCamera.capture());
        assertTrue(page.messages().endsWith("{\"errorMsg\":\"认证失败\",\"result\":\"false\"}"));
    }

    @Test
    public void withoutATokenNothingStartsAndEachCallIsAnsweredOnce() throws Exception {
        // Clearing user_info removes the token, so beginFace fails at once and opens no capture
        // screen.
        SPUtils.getInstance("user_info").clear(true); // signed out
        String reply = page.exec("WiiauthPlugin", "beginFace", "[]");
        assertTrue(reply, reply.endsWith("{\"errorMsg\":\"未登录\",\"result\":\"false\"}"));
        assertNull(FaceCamera.capture());
        reply = page.exec("WiiauthPlugin", "face", "[]");
        assertTrue(reply, reply.contains("Invalid action"));
        FaceCamera.signIn("tok-4");
        page.exec("WiiauthPlugin", "beginFace", "[]");
        FaceCamera.sees(true);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // matches. One match means the signed-out call and the unknown action left nothing behind
        // that also answered success.
        assertEquals(1, page.messages().split("\"result\":\"true\"", -1).length - 1);
    }

    @Test
    public void refusedCameraToastsAndStartsNothing() throws Exception {
        FaceCamera.signIn("tok-3");
        // Denying the permission makes the activity ask for it. The test then passes the denial
        // back by hand, using the request code the activity used.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        page.exec("WiiauthPlugin", "beginFace", "[]");
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FaceCamera.capture());
        String refused = RuntimeEnvironment.getApplication().getString(com.eldero.android.jssdklib.R.string.refusing_authorization);
        // The toast text is read from its android message view and must match
        // refusing_authorization, the same text the page gets as errorMsg.
        assertEquals(refused, ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertTrue(page.messages().endsWith("{\"errorMsg\":\"" + refused + "\",\"result\":\"false\"}"));
    }
}
