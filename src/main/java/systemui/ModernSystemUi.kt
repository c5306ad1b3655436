/*
 * Drives the system bars on newer Android through WindowInsetsController, hiding the status and
 * navigation bars together and showing them again on exit. Inset handling is shared with
 * LegacySystemUi through applyInsets.
 */
package systemui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.PopupWindow
import app.player.SystemUiController
import insets.InsetsContainer

/** System UI through the WindowInsetsController of API 31 and above. */
class ModernSystemUi : SystemUiController {

    override fun hideSystemUI(dialog: Dialog?, popupWindow: PopupWindow?) {
        // A dialog without a window, or a popup without a content view, is skipped silently.
        dialog?.window?.insetsController?.let(::hideBars)
        popupWindow?.contentView?.windowInsetsController?.let(::hideBars)
    }

    override fun enterImmersive(context: Context, view: View) {
        view.windowInsetsController?.let(::hideBars)
    }

    override fun exitImmersive(context: Context, view: View) {
        view.windowInsetsController?.show(WindowInsets.Type.systemBars())
    }

    override fun adjustInsets(
        view: View?, shouldAdjustPadding: Boolean,
        includeNavigationBar: Boolean, container: InsetsContainer
    ) = applyInsets(view, shouldAdjustPadding, includeNavigationBar, container)

    private fun hideBars(controller: WindowInsetsController) {
        controller.hide(WindowInsets.Type.systemBars())
        // Lets a swipe show the bars briefly over the content before they hide again, instead of
        // leaving immersive mode.
        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
