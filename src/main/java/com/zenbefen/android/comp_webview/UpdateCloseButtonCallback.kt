/*
 * A no-argument function object that makes its WebActivity update its close button.
 */
package com.zenbefen.android.comp_webview

class UpdateCloseButtonCallback(
    private val activity: WebActivity,
) : () -> Unit {

    override fun invoke() {
        activity.updateCloseButton()
    }
}
