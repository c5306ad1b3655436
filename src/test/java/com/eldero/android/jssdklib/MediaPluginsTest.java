/*
 * Each test opens a WebviewActivity on a fixed page and calls a plugin action through JsPage. The
 * test then plays the device's part: it taps an item of the bottom sheet, answers the permission
 * request, and hands an activity result back to the host. Uploads reach a local JssdkServer whose
 * recorded requests are checked. The page's answer is read from the bridge queue, either at once
 * with messages() or, when it comes after network work, by polling with reply(). Helpers put files
 * into the Robolectric media store and build noisy JPEGs, so the tests can see whether a picture
 * was compressed again.
 */
package com.eldero.android.jssdklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eldero.android.jssdklib.intent.WebviewActivity;
import com.eldero.android.widget.choose_image.MultiImageSelectorActivity;
import com.eldero.android.widget.qrcode.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import app.ApiConfig;
import app.dialog.BottomSheetDialog;

import javax.imageio.ImageIO;

import jssdkserver.JssdkServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import utils.CryptoUtil;

/** The media plugins as a page calls them, with the picker, camera and scanner answering as on a device. */
@RunWith(RobolectricTestRunner.class)
public class MediaPluginsTest {
    /**
     * The page URL is loaded in the host and is also the origin that JsPage reports.
     */
    private static final String PAGE = "https://pages.example/media.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private JssdkServer server;
    private WebviewActivity host;
    private JsPage page;

    @Before
    public void openPage() throws Exception {
        // A fresh server for every test, shut down in stopServer, so one test's requests never
        // reach the next.
        server = new JssdkServer("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_SIGN_KEY");
        JsPage.init(app, server.baseUrl());
        // Takes the validity request off the queue, so a test's first takeRequest sees its own
        // upload.
        server.takeRequest(5000); // the validity check
        // JsPage.init returns once the refusal has cleared the flag; the tests run with it set
        // back to true.
        ApiConfig.isvalid = true;
        Intent intent = new Intent(app, WebviewActivity.class).putExtra(WebviewActivity.URL, PAGE);
        host = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        page = new JsPage(host, PAGE);
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    @Test
    public void chooseImageFromTheAlbumUploadsThePicturesAndAnswersWithTheirAddresses() throws Exception {
        File a = mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", jpeg());
        File b = mediaFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", jpeg());
        page.execOffMain("ChooseImagePlugin", "chooseImage", "[\"1\",\"\"]"); // over 1 KB: compressed again
        tapSheetItem(1);
        // grantRequested drops the started intents up to the permission request, so the album
        // intent must start only after the grant.
        grantRequested(true);
        Intent pick = startedForResult().intent;
        // The test expects the picker to be started with a limit of 6.
        assertEquals(6, pick.getIntExtra("max_select_count", 0));

        ActivityController<MultiImageSelectorActivity> picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick);
        GridView grid = picker.setup().get().findViewById(R.id.mis_grid);
        // Positions 0 and 1 select the two pictures inserted above.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.get().findViewById(R.id.mis_commit).performClick();
        ShadowActivity picked = shadowOf(picker.get());
        // Hands the picker's result back to the host as if it had returned from that activity.
        shadowOf(host).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());

        JssdkServer.Received upload = server.takeRequest(5000);
        assertEquals("/jssdk/media/upload", upload.path);
        assertEquals("YOUR_APP_ID", upload.fields.get("appId"));
        // This sign is CryptoUtil.digest of timestamp, secret and app id in that order, which
        // differs from the sign of the validity check.
        assertEquals(CryptoUtil.digest(upload.fields.get("timestamp") + "YOUR_APP_SECRET" + "YOUR_APP_ID"), upload.fields.get("sign"));
        // Two pictures arrive as the fields picfile and picfile1.
        assertTrue(upload.fields.get("picfile").endsWith(".jpg") && upload.fields.get("picfile1").endsWith(".jpg"));
        // The JSON escapes slashes as \/, so they are undone before comparing addresses.
        String reply = reply().replace("\\/", "/");
        assertTrue(reply, reply.contains("\"result\":\"true\",\"picPath\":[\"" + server.baseUrl() + "jssdk/files/"));
        assertTrue(reply, reply.contains("\"videoPath\":\"\""));
        // Captures only the first entry of the picPath array.
        String url = reply.replaceAll("(?s).*\"picPath\":\\[\"([^\"]*)\".*", "$1");
        // The file served back has exactly one JPEG start marker.
        assertEquals(1, jpegs(new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes()));
    }

    @Test
    public void takingPicturesAnswersWithTheBase64OfThePhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions were granted beforehand, so the camera intent is the next one started,
        // with no permission request before it.
        page.exec("ChooseImagePlugin", "takingPictures", "[\"1\",\"1\"]");
        Intent camera = startedForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo into the URI named in the camera intent, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg());
        }
        // RESULT_OK with no data, so the photo can only be read from the EXTRA_OUTPUT URI.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        String reply = page.messages().replace("\\/", "/");
        // Any base64 text of a JPEG begins with /9j/, because its bytes start with FF D8 FF.
        assertTrue(reply, reply.contains("\"result\":\"true\",\"picPath\":[\"/9j/")); // base64 of a JPEG
        try (InputStream in = app.getContentResolver().openInputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            assertEquals(1, jpegs(in.readAllBytes())); // the photo compressed again over 1 KB, in place
        }
    }

    @Test
    public void aCancelledCameraAndAFailedUploadAreAnswered() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page.exec("ChooseImagePlugin", "chooseVideoAndPic", "[]");
        // Item 0 of this sheet starts video capture; CAMERA is already granted, so no permission
        // request comes first.
        tapSheetItem(0);
        Intent video = startedForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        // A cancelled capture is answered at once, so messages() needs no polling.
        shadowOf(host).receiveResult(video, Activity.RESULT_CANCELED, null);
        assertTrue(page.messages().endsWith("{\"result\":\"cancel\",\"message\":\"用户已取消\"}"));

        server.shutdown(); // a video shot, its upload failing
        page.execOffMain("ChooseImagePlugin", "chooseVideoAndPic", "[]");
        tapSheetItem(0);
        video = startedForResult().intent;
        // The shot is a new media-store row, returned as the result's data URI.
        Uri shot = mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "shot.mp4", new byte[]{0, 0, 0, 24});
        // With the server already down, the upload fails and the failure answer comes through
        // reply().
        shadowOf(host).receiveResult(video, Activity.RESULT_OK, new Intent().setData(shot));
        String reply = reply();
        assertTrue(reply, reply.endsWith("{\"result\":\"false\",\"message\":\"图片保存到云端失败！\"}"));
    }

    @Test
    public void chooseVideoUploadsThePickedVideo() throws Exception {
        byte[] mp4 = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Uri clip = mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", mp4);
        page.execOffMain("VideoPlugin", "chooseVideo", "[]");
        tapSheetItem(1);
        Intent chooser = startedForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked clip comes back as the data URI of the chooser's result.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(clip));

        JssdkServer.Received upload = server.takeRequest(5000);
        assertEquals("/jssdk/media/upload", upload.path);
        assertEquals("clip.mp4", upload.fields.get("videofile"));
        String reply = reply();
        String url = reply.replaceAll("(?s).*\"videoPath\":\"([^\"]*)\".*", "$1").replace("\\/", "/");
        assertTrue(reply, url.startsWith(server.baseUrl()));
        // The downloaded bytes equal the picked ones, so the video reaches the server unchanged.
        assertArrayEquals(mp4,
                new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes());

        // a second pick that brings no video: not the first one again, and the page is told
        page.exec("VideoPlugin", "chooseVideo", "[]");
        tapSheetItem(1);
        chooser = startedForResult().intent;
        // A result with no data URI; the request still arrives, but it carries no videofile field,
        // so the earlier clip is not sent again.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertNull(server.takeRequest(5000).fields.get("videofile"));
        reply = reply();
        assertTrue(reply, reply.endsWith("{\"result\":\"false\",\"message\":\"视频保存到云端失败！\"}"));

        page.exec("VideoPlugin", "chooseVideo", "[]"); // shooting one, the permission dialog dismissed
        tapSheetItem(0);
        // A null argument answers the permission request as dismissed: cancelled, with no results.
        grantRequested(null);
        assertTrue(page.messages().endsWith("{\"result\":\"false\",\"message\":\"您已拒绝权限，无法使用拍摄组件\"}"));
    }

    @Test
    public void onSubmitUploadsAFileOfAnAllowedTypeAndRefusesOthers() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permission granted first, the file picker starts directly.
        page.exec("UploadPlugin", "onSubmit", "[]");
        Intent pick = startedForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The download's content is the bytes of its own name.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(download("report.pdf")));
        JssdkServer.Received upload = server.takeRequest(5000);
        assertEquals("/jssdk/file/upload", upload.path);
        assertEquals("report.pdf", upload.fields.get("file"));
        assertTrue(reply().contains("\"fileName\":\"report.pdf\""));

        page.exec("UploadPlugin", "onSubmit", "[]");
        pick = startedForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(download("setup.exe")));
        assertEquals("不支持该类型文件上传", toastText());
        // A 300 ms wait with no request, and no queued message, shows the refused type is neither
        // uploaded nor answered.
        assertNull(server.takeRequest(300));
        assertNull(page.messages());
    }

    @Test
    public void getQRCodeAsksForTheCameraAndAnswersWithTheScannedText() throws Exception {
        page.exec("QRCodePlugin", "getQRCode", "[]");
        grantRequested(false);
        assertEquals("无法获取权限", toastText());
        // JsPage numbers callback ids per exec as service name plus a counter, so these calls
        // carry QRCodePlugin1, QRCodePlugin2 and QRCodePlugin3 in order.
        assertTrue(page.messages().matches("(?s).*F09 QRCodePlugin1 s无法获取权限")); // an error answer
        page.exec("QRCodePlugin", "getQRCode", "[]");
        // A dismissed request gets the same answer as a denied one.
        grantRequested(null);
        assertTrue(page.messages().matches("(?s).*F09 QRCodePlugin2 s无法获取权限"));

        page.exec("QRCodePlugin", "getQRCode", "[]");
        // grantRequested(true) also grants the permission in the application shadow, so the fourth
        // call starts the scanner with no request.
        grantRequested(true);
        shadowOf(host).receiveResult(startedForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(page.messages().matches("(?s).*F09 QRCodePlugin3 s用户已取消"));
        page.exec("QRCodePlugin", "getQRCode", "[]");
        Intent scan = startedForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Result text = new Result("https://pages.example/pay?id=7", null, null, BarcodeFormat.QR_CODE);
        // CaptureManager.resultIntent builds the same result intent the scanner activity returns.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(text, null), null));
        assertTrue(page.messages().endsWith("https://pages.example/pay?id=7"));
    }

    private ShadowActivity.IntentForResult startedForResult() {
        // Each call takes the next intent off the host's queue, so the calls must follow the order
        // in which the plugin starts activities.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Taps an item of the plugin's latest bottom sheet (a page-load timeout of an earlier test may show a dialog too). */
    private void tapSheetItem(int index) {
        // Idles first so that a sheet posted to the main looper is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last showing BottomSheetDialog in the shown order; if none is showing,
            // sheet stays null.
            sheet = dialog instanceof BottomSheetDialog && dialog.isShowing() ? dialog : sheet;
        }
        ((RecyclerView) sheet.findViewById(R.id.dialog_list_rv)).getChildAt(index).performClick();
    }

    /** Answers the permission dialog that the plugin asked the host to show (null: dismissed, no results). */
    private void grantRequested(Boolean granted) {
        ShadowActivity.IntentForResult dialog;
        do {
            // Started activities ahead of the permission request are dropped; the loop expects a
            // request to be queued.
            dialog = shadowOf(host).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction()));
        if (granted == null) {
            shadowOf(host).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[asked.length];
        // Every asked permission gets the same result.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granting in the application shadow too makes later permission checks in the same
            // test see the grant.
            shadowOf(app).grantPermissions(asked);
        }
        shadowOf(host).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The plugin's answer, once the upload's callback has run on the main thread. */
    private String reply() throws Exception {
        // Polls every 10 ms for up to 5 s, idling the main looper each time; returns null if
        // nothing arrives.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String messages = page.messages();
            if (messages != null) {
                return messages;
            }
        }
        return null;
    }

    private static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the latest toast's message view; a test must have shown one.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A file put in the device's media store (as a camera or a download does), by its content: URI. */
    private Uri mediaUri(Uri table, String name, byte[] bytes) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The row carries only a display name; the resolver returns its content URI, which is then
        // written through.
        Uri uri = app.getContentResolver().insert(table, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    private File mediaFile(Uri table, String name, byte[] bytes) throws Exception {
        // Reads back the DATA column of the new row to get the file the store keeps for it.
        try (Cursor row = app.getContentResolver().query(mediaUri(table, name, bytes), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return new File(row.getString(0));
        }
    }

    private Uri download(String name) throws Exception {
        // Puts the file in the downloads table.
        return mediaUri(MediaStore.Downloads.EXTERNAL_CONTENT_URI, name, name.getBytes());
    }

    /** A picture of noise, which no JPEG packs into 2 KB. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 320 * 240; i++) {
            // Each pixel's colour is its row-major index times a fixed multiplier, so neighbouring
            // pixels differ widely.
            image.setRGB(i % 320, i / 320, i * -1640531535);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded with ImageIO's default JPEG settings.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** How many JPEG images the bytes hold (their start markers). */
    private static int jpegs(byte[] bytes) {
        int n = 0;
        // i + 1 < length keeps the pair check inside the array; an empty or one-byte array counts
        // 0.
        for (int i = 0; i + 1 < bytes.length; i++) {
            n += bytes[i] == (byte) 0xFF && bytes[i + 1] == (byte) 0xD8 ? 1 : 0;
        }
        return n;
    }
}
