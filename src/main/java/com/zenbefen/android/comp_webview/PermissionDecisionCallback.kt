/*
 * Answers one WebView permission request from the dialog's buttons: confirm grants the stored
 * resources, and cancel denies the request.
 */
package com.zenbefen.android.comp_webview

import android.webkit.PermissionRequest

import permission.PermissionDialog

class PermissionDecisionCallback(
    private val request: PermissionRequest,
    private val resources: Array<String>
): PermissionDialog.Callback {
    override fun onConfirm() {
        request.grant(resources)
    }

    override fun onCancel() { request.deny() }
}
