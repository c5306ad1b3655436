package com.eldero.android.widget.qrcode.activity;

/**
 * The QR scanner screen under the name the JS-SDK starts: zxing-android-embedded's scanner, which decodes the
 * camera's frames and finishes with RESULT_OK and the text in the extra "SCAN_RESULT".
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
