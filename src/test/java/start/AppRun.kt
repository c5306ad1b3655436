package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import configcenter.ConfigCenterServer
import eventbus.LiveDataBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Starts the app as Android would: a new process (androidx.startup's provider), then the launcher. */
object AppRun {

    fun start(server: ConfigCenterServer): Activity {
        System.setProperty(ConfigCenterInitializer.URL_PROPERTY, server.url())
        process()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    /** A new process: an empty event bus, no theme yet, and the app's startup provider runs its initializers. */
    fun process() {
        (LiveDataBus::class.java.getDeclaredField("channels").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        mapOf("themeConfig" to null, "themeDir" to "").forEach { (name, value) ->
            LaunchConfigManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        app.network.TestApiServer.start() // ApiClient reads its base URL once: the app's API server first
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
    }

    /** The windows added through the window manager and not yet removed. */
    fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(
        RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)).views

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Runs the main looper until [done] holds (HTTP answers come from other threads). */
    fun await(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** The activity class at [path]; a probe stands in for a path that no route declares. */
    fun pageAt(path: String): Class<*> {
        try {
            return Postcard(path, path.split('/')[1]).also { LogisticsCenter.completion(it) }.destination
        } catch (e: NoRouteFoundException) {
            LogisticsCenter.addRouteGroupDynamic(path.split('/')[1], IRouteGroup {
                it[path] = RouteMeta.build(RouteType.ACTIVITY, Probe::class.java, path, path.split('/')[1], null, -1, Int.MIN_VALUE)
            })
            return Probe::class.java
        }
    }

    fun startedPage(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    class Probe : Activity()

    /** ARouter keeps the JVM's first Application for navigation without a context; a process has one. */
    fun routeFromThisApp() {
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }
}
