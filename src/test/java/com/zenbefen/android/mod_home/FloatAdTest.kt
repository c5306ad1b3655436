/*
 * Tests the floating ad that HomeFragment shows from the config center's ad entry. startHome
 * serves config, launch, ad and theme entries from a local ConfigCenterServer, starts the app and
 * confirms the consent dialog. It waits until all four entries were requested, then builds
 * HomeActivity from the page the app started and returns its single HomeFragment. ad writes one
 * adFloat item per image name, each pointing at media on the same server. The tests cover caching,
 * the slider and tiled styles, tapping, dragging, hiding and closing.
 */
package com.zenbefen.android.mod_home

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.ScreenUtils
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.mod_home.activity.HomeActivity
import configcenter.ConfigCenterServer
import home.HomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import start.AppRun
import java.io.File
import java.time.Duration

/** The home main page's floating ad, from the in-app ad of the config center. */
@RunWith(RobolectricTestRunner::class)
class FloatAdTest {
    private val server = ConfigCenterServer()
    /**
     * Kept so stop() can take the activity through pause, stop and destroy after each test.
     */
    private var home: ActivityController<HomeActivity>? = null

    @After
    fun stop() {
        home?.pause()?.stop()?.destroy()
        server.stop()
    }

    /** Starts the app with the in-app ad [ad] and opens home; answers its main page. */
    private fun startHome(ad: String): HomeFragment {
        server.put("/config", """{"main":{}}""")
        server.put("/launch", """{"launch":[]}""")
        server.put("/ad", ad)
        server.put("/theme", """{"type":"NORMAL"}""")
        AppRun.start(server)
        AppRun.dialog()!!.findViewById<View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        assertTrue(AppRun.await { server.requests.containsAll(listOf("/config", "/launch", "/ad", "/theme")) })
        // A short real-time sleep and a looper drain let work started by the config load finish
        // before home is built.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        home = Robolectric.buildActivity(HomeActivity::class.java, AppRun.startedPage()).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return home!!.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun ad(style: String, vararg names: String) = """{"floatPosition":"RightBottom","draggable":"1","adFloat":[${
        names.joinToString(",") { """{"url":"${server.url()}media/$it.png","link":"/home/default","param":{"style":"$style"}}""" }
    }]}"""

    /**
     * The ad counts as shown once its root view is attached to a window.
     */
    private fun shown(page: HomeFragment) = AppRun.await { page.snackBar?.root?.isAttachedToWindow == true }

    @Test
    fun twoImagesShowAsADraggableSliderAfterBothDownloadsAndATapOpensTheLink() {
        server.put("/media/a.png", byteArrayOf(1), "image/png")
        server.put("/media/b.png", byteArrayOf(2, 2), "image/png")
        val page = startHome(ad("slider", "a", "b"))
        assertTrue(AppRun.texts(page.requireView()).contains("首页"))
        assertTrue(shown(page))
        val dir = File(LaunchConfigManager.cachePath())
        // Cached files are named snackBar_<index>_<name>.png, and their sizes match the served
        // bytes: one for a, two for b.
        assertEquals(1L, File(dir, "snackBar_0_a.png").length())
        assertEquals(2L, File(dir, "snackBar_1_b.png").length())
        val float = page.snackBar!!
        // Two images in slider style show the slider with its indicator and hide the tiled
        // container.
        assertEquals(View.VISIBLE, float.sliderContainer.visibility)
        assertEquals(View.GONE, float.tiledContainer.visibility)
        assertEquals(View.VISIBLE, float.indicator.visibility)
        assertEquals(2, float.bannerView.realCount)

        // Takes any page already started, so the next check sees only the page the tap opens.
        AppRun.startedPage()
        shadowOf(Looper.getMainLooper()).idle()
        (float.bannerView.viewPager2.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals(HomeActivity::class.java.name, AppRun.startedPage()!!.component!!.className)

        val at = float.root.layoutParams as WindowManager.LayoutParams
        val drag = { action: Int, x: Float, y: Float -> float.dragContainer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) }
        drag(MotionEvent.ACTION_DOWN, 300f, 400f)
        drag(MotionEvent.ACTION_MOVE, 200f, 400f)
        drag(MotionEvent.ACTION_MOVE, 100f, 380f)
        // With the float anchored at the right bottom, moving the finger left from 300 to 100
        // moves the window's x by the same 200 px.
        assertEquals(200, at.x)
        drag(MotionEvent.ACTION_UP, 100f, 380f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // On release the float slides to the screen edge; after 300 ms x is the screen width minus
        // the container width.
        assertEquals(ScreenUtils.getScreenWidth() - float.dragContainer.width, at.x)

        LaunchConfigManager.visibilityLiveData().value = true
        // visibilityLiveData true hides the float, and false shows it again.
        assertEquals(View.GONE, float.root.visibility)
        LaunchConfigManager.visibilityLiveData().value = false
        assertEquals(View.VISIBLE, float.root.visibility)

        float.closeImage.performClick()
        // Closing clears page.snackBar at once; the view leaves the window only after the looper
        // runs.
        assertNull(page.snackBar)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(float.root.isAttachedToWindow)
        LaunchConfigManager.visibilityLiveData().value = true
    }

    @Test
    fun tiledStyleShowsOneTilePerImageAndATileCloseRemovesIt() {
        server.put("/media/a.png", byteArrayOf(1), "image/png")
        // missing is never served. Its tile is still created, giving two tiles, but no cache file
        // is written for it.
        val page = startHome(ad("tiled", "a", "missing"))
        assertTrue(shown(page))
        val tiles = page.snackBar!!.tiledContainer
        assertEquals(View.GONE, page.snackBar!!.sliderContainer.visibility)
        assertEquals(2, tiles.childCount)
        assertFalse(File(LaunchConfigManager.cachePath()).list()!!.any { it.contains("missing") })

        // Each tile's close removes only that tile; closing the last one drops the whole float.
        tiles.getChildAt(0).findViewById<View>(R.id.close)!!.performClick()
        assertEquals(1, tiles.childCount)
        tiles.getChildAt(0).findViewById<View>(R.id.close)!!.performClick()
        assertNull(page.snackBar)
    }
}
