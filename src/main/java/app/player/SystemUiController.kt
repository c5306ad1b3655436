package app.player

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import insets.InsetsContainer

/**
 * 系统 UI 控制器接口，定义沉浸模式、安全边距调整等能力。
 *
 * 根据不同的 Android 版本（API 30 及以下/以上）分别提供兼容的实现。
 */
interface SystemUiController {

    /**
     * 隐藏系统 UI。
     */
    fun hideSystemUI(dialog: Dialog? = null, popupWindow: PopupWindow? = null)

    /**
     * 进入沉浸模式。
     *
     * @param context 上下文
     * @param view 目标视图
     */
    fun enterImmersive(context: Context, view: View)

    /**
     * 退出沉浸模式。
     *
     * @param context 上下文
     * @param view 目标视图
     */
    fun exitImmersive(context: Context, view: View)

    /**
     * 调整目标视图的安全边距。
     *
     * @param view 目标视图
     * @param shouldAdjustPadding 是否需要调整边距
     * @param includeNavigationBar 是否包含导航栏
     * @param container 安全边距容器
     */
    fun adjustInsets(
        view: View?,
        shouldAdjustPadding: Boolean,
        includeNavigationBar: Boolean,
        container: InsetsContainer
    )
}
