package app.floating.core

import android.view.View
import android.view.WindowManager
import app.floating.enums.ShowMode

/** How a floating window shows: its mode, whether it is app-wide, and the activities it skips. */
class FloatingConfig(
    val mode: ShowMode = ShowMode.CURRENT_ACTIVITY,
    val isGlobal: Boolean = mode != ShowMode.CURRENT_ACTIVITY,
    val excluded: Set<String> = emptySet()
)

/** A view added to a window manager as a floating window. */
class FloatingView(
    val view: View,
    val windowManager: WindowManager,
    val layoutParams: WindowManager.LayoutParams,
    val config: FloatingConfig
)
