/*
 * Handles the dialog shown when the app lacks the system permissions a web page needs. Confirm
 * parks the WebView request on the activity, asks the system, and hands the outcome to
 * WebActivity.onPermissionResult, which grants or denies the parked request.
 */
package com.zenbefen.android.comp_webview

import android.webkit.PermissionRequest

import com.blankj.utilcode.util.PermissionUtils

import permission.PermissionDialog

import utils.ToastUtils

class PermissionGrantCallback(
    private val activity: WebActivity,
    private val request: PermissionRequest,
    private val permissions: Array<String>,
    private val requestCode: Int
): PermissionDialog.Callback {
    override fun onConfirm() {
        // Set before asking, so onPermissionResult finds a pending request and does not launch the
        // camera or recorder.
        activity.pendingPermissionRequest = request
        PermissionUtils.permission(*permissions)
            .callback { allGranted, _, deniedForever, _ ->
                if (allGranted) {
                    activity.onPermissionResult(requestCode, true)
                } else {
                    if (deniedForever.isNotEmpty()) {
                        ToastUtils.show(PermissionDialog.getDeniedMessage(activity, permissions))
                        PermissionUtils.launchAppDetailsSettings()
                    }
                    activity.onPermissionResult(requestCode, false)
                }
            }.request()
    }

    override fun onCancel() {
        request.deny()
        activity.pendingPermissionRequest = null
    }
}
