/*
 * Drives the system bars on older Android through systemUiVisibility flags on a view, a dialog's
 * decor view or a popup's content view. Hiding sets IMMERSIVE, a sticky full-screen mask, and
 * exiting replaces all flags with SYSTEM_UI_FLAG_VISIBLE. applyInsets, shared with ModernSystemUi,
 * listens for window insets, copies them into the InsetsContainer and optionally pads the view.
 */
package systemui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.player.SystemUiController
import insets.InsetsContainer

/** System UI through the view flags of API 30 and below. */
@Suppress("DEPRECATION")
class LegacySystemUi : SystemUiController {

    override fun hideSystemUI(dialog: Dialog?, popupWindow: PopupWindow?) {
        dialog?.window?.decorView?.systemUiVisibility = IMMERSIVE
        popupWindow?.contentView?.systemUiVisibility = IMMERSIVE
    }

    override fun enterImmersive(context: Context, view: View) {
        view.systemUiVisibility = IMMERSIVE
    }

    override fun exitImmersive(context: Context, view: View) {
        // Assigns rather than clears bits, so any other flag on the view, such as a light status
        // bar, is dropped too.
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    override fun adjustInsets(
        view: View?, shouldAdjustPadding: Boolean,
        includeNavigationBar: Boolean, container: InsetsContainer
    ) = applyInsets(view, shouldAdjustPadding, includeNavigationBar, container)

    companion object {
        const val IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}

/**
 * Stores the status bar, cutout and (when [includeNavigationBar]) navigation bar insets of [view]
 * in [container], and pads the view by them when [shouldAdjustPadding].
 */
internal fun applyInsets(
    view: View?, shouldAdjustPadding: Boolean,
    includeNavigationBar: Boolean, container: InsetsContainer
) {
    view ?: return
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
        var types = WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
        if (includeNavigationBar) types = types or WindowInsetsCompat.Type.navigationBars()
        val insets = windowInsets.getInsets(types)
        container.left = insets.left
        container.top = insets.top
        container.right = insets.right
        container.bottom = insets.bottom
        if (shouldAdjustPadding) v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        // Hands the insets back unchanged, so they are not consumed here.
        windowInsets
    }
    // Asks for an inset pass now, so the listener also runs when the view is already attached.
    ViewCompat.requestApplyInsets(view)
}
