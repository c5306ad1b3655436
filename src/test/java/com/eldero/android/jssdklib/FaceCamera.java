package com.eldero.android.jssdklib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import app.LivenessVerifier;

/** The device side of a face check: a signed-in user, camera permissions, a front camera and what it sees. */
public final class FaceCamera {
    private FaceCamera() {}

    public static void signIn(String token) {
        SPUtils.getInstance("user_info").put("userinfo", "{\"token\":\"" + token + "\",\"userType\":\"1\"}", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * A camera that lists only focus "continuous-video" and the preview sizes 864x480 and 960x480, and takes only
     * what it lists, less 864x480 (listed, yet refused, as by some devices).
     */
    @Implements(Camera.class)
    public static class StrictCamera extends ShadowCamera {
        private boolean listed;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            if (!listed) {
                listed = true;
                p.set("focus-mode-values", "continuous-video");
                p.set("preview-size-values", "864x480,960x480");
            }
            return p;
        }

        @Implementation
        protected void setParameters(Camera.Parameters p) {
            Camera.Size size = p.getPreviewSize();
            if (!p.getSupportedFocusModes().contains(p.getFocusMode()) || !p.getSupportedPreviewSizes().contains(size) || size.width == 864) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(p);
        }
    }

    /** The capture screen on show, or null. */
    public static LivenessVerifier.Capture capture() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LivenessVerifier.Capture && dialog.isShowing()) {
                return (LivenessVerifier.Capture) dialog;
            }
        }
        return null;
    }

    /** One preview frame (NV21): a lit face with contrast, or a dark empty scene. */
    public static void sees(boolean face) {
        Camera camera = capture().camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; face && i < size.width * size.height; i++) {
            frame[i] = (byte) (60 + i * 37 % 141);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
