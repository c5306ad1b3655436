/*
 * Forwards every SystemUiController call unchanged to one implementation that is chosen once, when
 * the helper is constructed, from the running API level. Callers therefore use one interface on
 * all Android versions, and no method adds logic of its own.
 */
package app.player

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.PopupWindow
import insets.InsetsContainer
import systemui.LegacySystemUi
import systemui.ModernSystemUi

/**
 * 系统 UI 控制的统一入口。
 *
 * 根据 API 版本自动选择 [LegacySystemUi] 或 [ModernSystemUi] 作为底层实现，
 * 对外提供统一的 [SystemUiController] 接口。
 */
class SystemUiHelper : SystemUiController {

    /** 底层代理：API 30 及以下使用 LegacySystemUi，以上使用 ModernSystemUi */
    private val delegate: SystemUiController =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            // SDK_INT up to and including R (API 30) takes the legacy path; API 31 and above take
            // ModernSystemUi.
            LegacySystemUi()
        } else {
            ModernSystemUi()
        }

    /**
     * The interface's null defaults for dialog and popupWindow still apply to calls made through
     * this class, because Kotlin overrides inherit default argument values.
     */
    override fun hideSystemUI(dialog: Dialog?, popupWindow: PopupWindow?) {
        delegate.hideSystemUI(dialog, popupWindow)
    }

    override fun enterImmersive(context: Context, view: View) {
        delegate.enterImmersive(context, view)
    }

    override fun exitImmersive(context: Context, view: View) {
        delegate.exitImmersive(context, view)
    }

    override fun adjustInsets(
        view: View?, shouldAdjustPadding: Boolean,
        includeNavigationBar: Boolean, container: InsetsContainer
    ) {
        delegate.adjustInsets(view, shouldAdjustPadding, includeNavigationBar, container)
    }
}
