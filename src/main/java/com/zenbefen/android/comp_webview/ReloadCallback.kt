package com.zenbefen.android.comp_webview

class ReloadCallback(
    private val activity: WebActivity,
) : () -> Unit {

    override fun invoke() {
        activity.updateCloseButton()
    }
}
