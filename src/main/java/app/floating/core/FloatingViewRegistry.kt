package app.floating.core

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager

/** The floating windows on screen, by tag. */
object FloatingViewRegistry {
    private val views = LinkedHashMap<String, FloatingView>()

    /**
     * Adds [view] as a floating window under [tag]. A CURRENT_ACTIVITY window is attached to the
     * activity's window; the others are app-wide overlays.
     */
    fun show(activity: Activity, tag: String, view: View, config: FloatingConfig): FloatingView {
        dismiss(tag, true)
        val global = config.isGlobal
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (global) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.RGBA_8888
        )
        if (!global) params.token = activity.window.decorView.windowToken
        val context: Context = if (global) activity.applicationContext else activity
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.addView(view, params)
        return FloatingView(view, wm, params, config).also { views[tag] = it }
    }

    fun find(tag: String?): FloatingView? = views[tag]

    /** A copy, so callers may dismiss while iterating. */
    fun entries(): Map<String, FloatingView> = LinkedHashMap(views)

    fun setVisible(visible: Boolean, tag: String?): Unit? = find(tag)?.let {
        it.view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Removes the window; [immediately] removes it at once rather than after layout. */
    fun dismiss(tag: String?, immediately: Boolean) {
        val floating = views.remove(tag) ?: return
        if (immediately) floating.windowManager.removeViewImmediate(floating.view)
        else floating.windowManager.removeView(floating.view)
    }
}
