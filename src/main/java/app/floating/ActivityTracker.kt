/*
 * Tracks app-wide activity lifecycle to show or hide the floating views held in
 * FloatingViewRegistry. init registers ActivityCallbacks on the application. Each resume records
 * the activity weakly and runs handleForegrounded. Each stop lowers the started count before
 * handleStopped runs, so its check already leaves out the stopping activity. Both handlers walk
 * every registry entry and switch visibility by the view's ShowMode, its isGlobal flag and its
 * excluded class names.
 */
package app.floating

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.floating.core.FloatingViewRegistry
import app.floating.enums.ShowMode
import java.lang.ref.WeakReference

object ActivityTracker {
    /**
     * Held weakly so a destroyed activity can still be collected; currentActivity yields null once
     * it is.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    /**
     * Raised on each start and lowered on each stop; zero means no activity of the app is started.
     */
    private var startedCount = 0

    fun hasStartedActivities(): Boolean = startedCount > 0

    lateinit var application: Application


    class ActivityCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            startedCount++
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityRef?.clear()
            currentActivityRef = WeakReference(activity)
            handleForegrounded(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            // Lowered before handleStopped so that hasStartedActivities there already ignores this
            // activity.
            startedCount--
            handleStopped(activity)
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun handleStopped(activity: Activity) {
        // Does nothing while other activities are still started and this one is only going to the
        // background, not finishing.
        if (!activity.isFinishing && hasStartedActivities()) return

        FloatingViewRegistry.entries().forEach { (tag, floatingView) ->
            if (activity.isFinishing) {
                // 弹窗依附于正在结束的 Activity 窗口时将其移除
                val token = floatingView.layoutParams.token
                if (token != null) {
                    // A view whose window token is the finishing activity's decor token is
                    // attached to that window, so it is dismissed with it.
                    if (token == activity.window?.decorView?.windowToken) {
                        FloatingViewRegistry.dismiss(tag, true)
                    }
                }
            }
            val config = floatingView.config
            // 当没有已启动的 Activity 时，弹窗可见性判断
            if (!hasStartedActivities() && floatingView.config.mode != ShowMode.CURRENT_ACTIVITY) {
                // With no started activity, FOREGROUND views are hidden and other global views are
                // shown; for example a global BACKGROUND view becomes visible here.
                setViewVisible(config.mode != ShowMode.FOREGROUND && config.isGlobal, tag)
            }
        }

    }

    fun handleForegrounded(activity: Activity) {
        FloatingViewRegistry.entries().forEach { (tag, floatingView) ->
            val config = floatingView.config
            // Order matters: a global BACKGROUND view is hidden by the earlier branch before
            // isGlobal is checked, and non-global views of other modes are left as they are.
            when {
                // 仅在当前 Activity 显示的弹窗，不处理
                config.mode == ShowMode.CURRENT_ACTIVITY -> {
                }

                // 如果是后台创建的弹窗，则不显示
                config.mode == ShowMode.BACKGROUND -> {
                    setViewVisible(false, tag)
                }

                // 如果是全局型的弹窗，则直接显示在应用中
                config.isGlobal -> {
                    // 如果当前类名是被排除的 Activity 一系列中的，则不显示在其中
                    setViewVisible(!config.excluded.contains(activity.componentName.className), tag)
                }
            }
        }
    }

    /**
     * 设置某个弹窗的可见性
     */
    fun setViewVisible(visible: Boolean, tag: String?): Unit? =
        FloatingViewRegistry.setVisible(visible, tag)

    /**
     * 初始化，注册全局生命周期监听
     */
    fun init(application: Application) {
        ActivityTracker.application = application
        application.registerActivityLifecycleCallbacks(ActivityCallbacks())
    }

}
