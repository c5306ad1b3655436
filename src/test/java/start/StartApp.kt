/*
 * Drives one full launch of the app under Robolectric and saves what the screen shows at each
 * stage as PNG files. Every route the launch fetches is put on the ConfigCenterServer and the
 * PushServer before AppRun.start builds the launcher. The test then snapshots the consent dialog,
 * confirms it, waits for the config fetches and the push registration, and opens the page the
 * launcher started. show renders the activity, any open dialog and the floating ad into one
 * bitmap. idleWatchingAnimation steps the paused main looper task by task to catch a theme
 * animation window that is added and then removed.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.torvevo.zhtx.R
import com.zenbefen.android.comp_lxpush.LxPushInitializer
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import configcenter.ConfigCenterServer
import home.HomeFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import pushserver.PushServer
import storage.PrefsStorage
import java.io.File

/**
 * The start command (README): the app from its manifest with the config center standing in on
 * this machine; prints the foreground screen and its texts, and draws it to target/screen*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = ConfigCenterServer()
        val push = PushServer("lx-app", "lx-secret")
        // The push initializer reads its server address from this system property, so it has to be
        // set before AppRun.start.
        System.setProperty(LxPushInitializer.URL_PROPERTY, push.url())
        server.put("/config", """{"main":{"basicProperty":{"launch":{"newAdShowOnLaunch":"1"}},""" +
            """"thirdpartySDK":{"LXPushSDK":{"appId":"lx-app","appSecret":"lx-secret"}}}}""")
        server.put("/dynamic", """{"result":{}}""")
        server.put("/launch", """{"launch":[{"url":"${server.url()}media/launch1.png","mtype":"image","link":"","param":{"time":3}}]}""")
        server.put("/media/launch1.png", byteArrayOf(1), "image/png")
        // A solid 90 by 90 pixel PNG is encoded here at runtime, so the floating ad has real image
        // bytes to decode and draw.
        val float = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0xC6, 0x28, 0x28)) }
        server.put("/media/float.png", java.io.ByteArrayOutputStream().also { float.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray(), "image/png")
        server.put("/ad", """{"popup":{"url":"${server.url()}media/popup.png"},"floatPosition":"RightBottom","adFloat":[{"url":"${server.url()}media/float.png","link":"/home/default"}]}""")
        server.put("/theme", """{"type":"NORMAL","animation":{"mainPage":"main.pag"}}""")
        server.put("/theme/dir", "/default")
        server.put("/theme/default/image/main.pag", byteArrayOf(1), "application/octet-stream")

        val launcher = AppRun.start(server)
        show(launcher, "screen-consent.png")
        AppRun.dialog()!!.findViewById<android.view.View>(R.id.confirm)!!.performClick()
        // The wait ends once at least eight requests have reached the config center and the theme
        // config is loaded.
        AppRun.await { server.requests.size >= 8 && LaunchConfigManager.getThemeConfig() != null }
        println("consent given; config center served: ${server.requests}")
        AppRun.await { PrefsStorage.getString("flutter.hmas_geTuiClientId") != null }
        println("push registered: device tokens and client ids ${push.clientIds}, saved client id " +
            PrefsStorage.getString("flutter.hmas_geTuiClientId"))

        val next = AppRun.startedPage()
        val home = Postcard("/home/default", "home")
        // A RuntimeException from LogisticsCenter.completion is taken to mean there is no route at
        // /home/default; the result only changes the printed note.
        val homeThere = try { LogisticsCenter.completion(home); true } catch (e: RuntimeException) { false }
        println("next: ${next?.component?.className ?: "nothing started"}" +
            if (homeThere) " (route /home/default)" else " (no page at /home/default in this build yet)")
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val page = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            // An open dialog here is read as the ad screen, so only then is it captured and the
            // countdown and theme animation played out.
            if (AppRun.dialog() != null) {
                show(page, "screen-ad.png")
                // the launch ads count down, then home itself
                val played = idleWatchingAnimation(4000)
                println("theme animation: " + if (played) "played over home (its window added, then removed)" else "not played")
            }
            val main = (page as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<HomeFragment>()?.firstOrNull()
            // Waits until the banner's first page shows an image, so screen.png holds the loaded
            // banner and not an empty slot.
            if (main != null) AppRun.await {
                (main.snackBar?.bannerView?.viewPager2?.getChildAt(0) as? android.view.ViewGroup)
                    ?.let { (it.getChildAt(0) as? android.widget.ImageView)?.drawable } != null
            }
            show(page, "screen.png")
        } else {
            // With no next page, the consent screen stands as the final screenshot.
            File("target/screen-consent.png").copyTo(File("target/screen.png"), overwrite = true)
        }
        server.stop()
        push.stop()
    }

    /** Runs the main looper for [ms], a task at a time: whether a theme animation's window came and went. */
    private fun idleWatchingAnimation(ms: Long): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        var added = false
        // nextScheduledTaskTime is zero when nothing is queued, so the loop stops when the queue
        // empties or the next task lies past end. Running one task at a time lets the window list
        // be checked after every task.
        while (looper.nextScheduledTaskTime.toMillis() in 1..end) {
            looper.runOneTask()
            added = added || AppRun.windows().any { it is PAGView }
        }
        // The clock is then moved on to end, so the call always spends the whole period. For
        // example, with uptime 10000 and ms 4000, tasks due at 14000 or earlier run one by one,
        // and then the looper idles up to 14000.
        looper.idleFor(java.time.Duration.ofMillis(end - SystemClock.uptimeMillis()))
        return added && AppRun.windows().none { it is PAGView }
    }

    private fun show(activity: Activity, png: String) {
        // Idling first runs pending layout and posted work, so the decor view has its size before
        // the bitmap is made from it.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        println("foreground: ${activity.javaClass.name}")
        println("texts: ${AppRun.texts(decor)}")
        // With the class's 360x640 dp xhdpi qualifiers, a full-screen decor is 720 by 1280 pixels;
        // a zero width or height here would make createBitmap throw.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        decor.draw(canvas)
        AppRun.dialog()?.window?.decorView?.let {
            println("dialog texts: ${AppRun.texts(it)} ${it.width}x${it.height}")
            // A black wash at alpha 0x99 dims the page under the dialog. The dialog is then drawn
            // centred: for example, a 600 by 400 dialog on a 720 by 1280 bitmap goes to (60, 440).
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            canvas.translate((bmp.width - it.width) / 2f, (bmp.height - it.height) / 2f)
            it.draw(canvas)
        }
        ((activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<HomeFragment>()?.firstOrNull()?.snackBar?.root)?.let {
            val at = it.layoutParams as WindowManager.LayoutParams
            println("floating ad: shown (${it.width}x${it.height})")
            canvas.save()
            // The window x counts from the left edge when the gravity holds all the START bits,
            // and from the right edge otherwise; y always counts up from the bottom. For example,
            // x 20, y 100 and a 90 pixel ad on 720 by 1280 with END gravity is drawn at (610,
            // 1090).
            canvas.translate((if (at.gravity and Gravity.START == Gravity.START) at.x else bmp.width - at.x - it.width).toFloat(), (bmp.height - at.y - it.height).toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        // The folder comes from the screen.dir system property, or target when that is unset.
        val file = File(System.getProperty("screen.dir", "target"), png)
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
