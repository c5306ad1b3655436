// Stands in for the face-liveness SDK (app.LivenessVerifier): its capture step runs on the app's own capture parts
// (the cn.lansatec views in layout liveness_capture, app.camera.CameraConfigurator on the device camera, and
// app.dialog2.TimeOutDialog to retry). A preview frame whose face circle is lit and has contrast counts as a live
// face. The verdict goes where the callers read it: prefs "lansaTec" (faceFrom, faceCode) and the local broadcast
// "action.broadcast.server" with int extra "result" (10 = pass).
package app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;

import java.io.IOException;

import app.camera.CameraConfigurator;
import app.dialog2.TimeOutDialog;
import cn.lansatec.libproject.R;
import cn.lansatec.libproject.view.CircleMarkView;
import cn.lansatec.libproject.view.CircleView;
import cn.lansatec.libproject.view.RoundFrameLayout;
import cn.lansatec.libproject.view.RoundTextureView;
import utils.CryptoUtil;

public final class LivenessVerifier {
    static final int PASS = 10;
    static final int FAIL = 11;
    /** Without a face in this time the capture stops and offers a retry. */
    static final long TIMEOUT_MS = 10_000;

    private static LivenessVerifier instance;

    public static synchronized LivenessVerifier getInstance() {
        if (instance == null) {
            instance = new LivenessVerifier();
        }
        return instance;
    }

    /** Starts a capture over the activity; {@code from} tags the verdict for the caller that asked. */
    public void start(Activity activity, String token, String userType, String from) {
        SPUtils.getInstance("lansaTec").put("faceFrom", from, true);
        activity.runOnUiThread(() -> new Capture(activity, token).show());
    }

    /** The capture screen: a round camera preview under a mask and the ring of marks. */
    public static final class Capture extends Dialog implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
        /** The device camera while the capture runs (the host's camera delivers its frames here). */
        public Camera camera;
        private final String token;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable timeout = this::timedOut;
        private final CircleMarkView marks;
        private Camera.Size previewSize;
        private boolean capturing;
        private boolean finished;

        Capture(Context context, String token) {
            super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            this.token = token;
            setContentView(R.layout.liveness_capture);
            marks = findViewById(R.id.liveness_marks);
            RoundFrameLayout frame = findViewById(R.id.liveness_frame);
            RoundTextureView texture = findViewById(R.id.liveness_texture);
            CircleView mask = findViewById(R.id.liveness_mask);
            texture.setSurfaceTextureListener(this);
            // a round preview showing through the mask's hole
            frame.post(() -> {
                frame.setRadius(frame.getWidth() / 2);
                frame.refreshOutline();
                texture.setRadius(frame.getWidth() / 2);
                texture.refreshOutline();
                mask.setInnerRadius(frame.getWidth() / 2f);
            });
            setOnCancelListener(d -> finish(FAIL, null));
        }

        @Override
        protected void onStart() {
            super.onStart();
            int id = frontCameraId();
            try {
                camera = Camera.open(id);
                new CameraConfigurator(getContext()).applyCameraParameters(camera, id, 640, 480);
                previewSize = camera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                finish(FAIL, null);
                return;
            }
            camera.setPreviewCallback(this);
            capture();
        }

        private static int frontCameraId() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return id;
                }
            }
            return 0;
        }

        private void capture() {
            camera.startPreview();
            capturing = true;
            marks.setOverrideColor(-1, false);
            marks.startAnimation(0, 50);
            marks.setTipMsg("请将脸移入圈内");
            handler.postDelayed(timeout, TIMEOUT_MS);
        }

        private void timedOut() {
            capturing = false;
            camera.stopPreview();
            marks.stopAnimation(true);
            marks.setTipMsg("未检测到人脸");
            new TimeOutDialog(getContext()).setCallback((dialog, viewId) -> {
                if (viewId == R.id.tv_again) {
                    dialog.dismiss();
                    capture();
                } else if (viewId == R.id.tv_cancle) {
                    dialog.dismiss();
                    finish(FAIL, null);
                }
            }).showWithAnimation(1);
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (!capturing || !hasFace(data, previewSize.width, previewSize.height)) {
                return;
            }
            capturing = false;
            marks.stopAnimation(false);
            marks.setOverrideColor(marks.activeColor, true);
            marks.setTipMsg("检测通过");
            finish(PASS, CryptoUtil.digest(token + EncryptUtils.encryptMD5ToString(data)));
        }

        /** A face stands before the camera when the luminance in the central circle is lit and varied. */
        static boolean hasFace(byte[] nv21, int width, int height) {
            if (nv21 == null || nv21.length < width * height) {
                return false;
            }
            int r = Math.min(width, height) / 3;
            long n = 0;
            double sum = 0;
            double squares = 0;
            for (int y = height / 2 - r; y < height / 2 + r; y++) {
                for (int x = width / 2 - r; x < width / 2 + r; x++) {
                    int dx = x - width / 2;
                    int dy = y - height / 2;
                    if (dx * dx + dy * dy <= r * r) {
                        int luma = nv21[y * width + x] & 0xff;
                        sum += luma;
                        squares += luma * luma;
                        n++;
                    }
                }
            }
            double mean = sum / n;
            double deviation = Math.sqrt(squares / n - mean * mean);
            return mean >= 40 && mean <= 220 && deviation >= 20;
        }

        private void finish(int result, String faceCode) {
            if (finished) {
                return;
            }
            finished = true;
            handler.removeCallbacks(timeout);
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
            marks.stopAnimation(false);
            if (faceCode != null) {
                SPUtils.getInstance("lansaTec").put("faceCode", faceCode, true);
            }
            dismiss();
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("action.broadcast.server").putExtra("result", result));
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                if (camera != null && !finished) {
                    camera.setPreviewTexture(surface);
                }
            } catch (IOException ignored) {
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }
}
