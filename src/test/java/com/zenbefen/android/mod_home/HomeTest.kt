/*
 * Exercises the home screen through a full simulated app start rather than by building the
 * activity directly. startHome serves config, launch-ad, popup-ad and theme payloads from a local
 * ConfigCenterServer and collects every statistics payload in events. It then starts the app,
 * confirms the consent dialog, and waits until the main config and the test's own ready check both
 * hold. Last, openHome builds HomeActivity from the intent the launcher started. Activities built
 * by openHome are kept in controllers and torn down after each test. The theme animation windows
 * are captured into animations in the middle of that build, so they can be inspected even after
 * they close.
 */
package com.zenbefen.android.mod_home

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.stats.StatisticsDispatcher
import app.stats.StatisticsListener
import com.blankj.utilcode.util.SPUtils
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_hogeview.view.HogeDrawerPager
import com.zenbefen.android.mod_home.activity.HomeActivity
import configcenter.ConfigCenterServer
import dialog.AdvertisementDialog
import drawer.DrawerAdapterItem
import home.HomeFragment
import eventbus.LiveDataBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import start.AppRun
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Shared by every helper and test; stopped in stop only after the activities are torn down.
     */
    private val server = ConfigCenterServer()
    /**
     * Every HomeActivity built by openHome, plus any a test adds, is paused, stopped and destroyed
     * after the test; an activity not added here must be torn down by its test.
     */
    private val controllers = ArrayList<ActivityController<HomeActivity>>()
    /**
     * Raw statistics payloads in arrival order; tests check only that some payload contains an
     * event name.
     */
    private val events = ArrayList<String>()

    @After
    fun stop() {
        // The calls follow the lifecycle in reverse; openHome resumes its activity, so pause is
        // valid first.
        controllers.forEach { it.pause().stop().destroy() }
        server.stop()
    }

    /** Starts the app, consents, and opens the page the launcher went to (home). */
    private fun startHome(
        launch: String = "[]", ad: String = "{}", theme: String = """{"type":"NORMAL"}""", ready: () -> Boolean = { true }
    ): HomeActivity {
        // The await in startHome waits for this newAdShowOnLaunch key to show up in
        // LaunchConfigManager.configs["main"], which proves the app has fetched and stored this
        // config.
        server.put("/config", """{"main":{"basicProperty":{"launch":{"newAdShowOnLaunch":"1"}}}}""")
        // The launch argument is inserted as raw JSON; the default "[]" gives no launch ads.
        server.put("/launch", """{"launch":$launch}""")
        server.put("/ad", ad)
        server.put("/theme", theme)
        // Registered on each startHome call, so each test that starts home gets its own listener
        // feeding events.
        StatisticsDispatcher.addListener(object : StatisticsListener {
            override fun onStatisticsData(context: Context, data: String) { events.add(data) }
        })
        AppRun.start(server)
        // The launcher shows a consent dialog first; clicking its confirm button lets startup
        // continue, and the !! fails the test if no dialog is showing.
        AppRun.dialog()!!.findViewById<View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        // The ready predicate lets a test also wait for its theme or popup ad to be loaded before
        // home opens.
        assertTrue(await { LaunchConfigManager.configs["main"]?.contains("newAdShowOnLaunch") == true && ready() })
        return openHome()
    }

    /** The theme animation's windows over home once it started. */
    private var animations = emptyList<View>()

    /**
     * Takes the next started intent off the application's queue, so it must be called once per
     * launch.
     */
    private fun openHome(): HomeActivity {
        val intent = AppRun.startedPage()!!
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        // Only create and start run before the windows are captured, so a theme animation window
        // that home adds early is seen even if a later step removes it.
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).also { controllers.add(it) }.create().start()
        animations = AppRun.windows().filterIsInstance<PAGView>()
        return home.postCreate(null).resume().visible().get()
    }

    /**
     * A theme naming main.pag as the home animation; tests that serve /theme/image/main.pag get a
     * playing animation, and the test that doesn't expects the theme to be dropped.
     */
    private val animated = """{"type":"NORMAL","animation":{"mainPage":"main.pag"}}"""

    /** As AppRun.await, with room for a loaded machine. */
    private fun await(done: () -> Boolean) = (1..4).any { AppRun.await(done) }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due, which drives the
     * countdowns and delays in these tests.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun pager(home: HomeActivity) = home.binding.drawerPager

    /**
     * Depth-first, parent before children: a group holding two text views gives [group, text1,
     * text2].
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun homeOpensOnTheMainPageAndGraysOnMourningDays() {
        // The ready check holds back opening home until the GRAY theme is stored, so the checks
        // below see it applied.
        val home = startHome(theme = """{"type":"GRAY","validRange":{"global":0,"mainTab":1}}""") {
            LaunchConfigManager.getThemeConfig()?.type == "GRAY"
        }
        idle(100)
        assertTrue(AppRun.texts(home.window.decorView).contains("首页"))
        assertEquals(0, pager(home).currentItem)
        // The gray theme is observed here only as a hardware layer on the decor view.
        assertEquals(View.LAYER_TYPE_HARDWARE, home.window.decorView.layerType)
        assertTrue(events.any { it.contains("firstOpenApp") })
    }

    @Test
    fun theCloseDrawerEventReturnsToTheMainPage() {
        val home = startHome()
        // A three-page drawer puts home on page 1, as the next assertion shows.
        home.viewModel.getDrawerAdapter().value =
            DrawerAdapterItem(home, { HomeFragment() }, { Fragment() }, { Fragment() })
        idle(100)
        assertEquals(1, pager(home).currentItem)
        pager(home).setCurrentItem(2, false)
        val bus = LiveDataBus.get("EventCloseDrawer", Boolean::class.java, null)
        // Posting true on the close-drawer channel moves the pager back from page 2 to page 1, and
        // the channel's value is then reset to null.
        bus.value = true
        idle(100)
        assertEquals(1, pager(home).currentItem)
        assertNull(bus.value)

        home.viewModel.getDrawerAdapter().value = DrawerAdapterItem(home, { HomeFragment() }, { Fragment() })
        (home.viewModel.getLeftDrawerMode() as androidx.lifecycle.MutableLiveData).value = HogeDrawerPager.MODE_LOCKED_CLOSED
        idle(100)
        pager(home).setCurrentItem(0, false)
        assertEquals(1, pager(home).currentItem)
    }

    @Test
    fun backOnceWarnsAndTwiceWithinTwoSecondsExits() {
        val home = startHome()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed, shows a warning toast and neither finishes nor reports
        // appExit.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        idle(10)
        assertEquals("再按一次退出程序", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text)
        assertFalse(home.isFinishing)
        assertFalse(events.any { it.contains("appExit") })
        // Only 10 ms of looper time passes between the presses, well inside two seconds, so this
        // press reports appExit, finishes home and kills the process.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(events.any { it.contains("appExit") })
        assertTrue(home.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun launchAdsNotYetShownComeInTheDialogOneAfterAnother() {
        val url = server.url()
        // Each ad image is one byte, enough for the app to save it as a file.
        listOf("a0", "a1", "a2").forEach { server.put("/media/$it.png", byteArrayOf(1), "image/png") }
        // Marking a0 as shown before start keeps it out of the dialog, so the dialog opens on A1;
        // it also makes the final count 3 (a0 plus the two shown here).
        LaunchConfigManager.markLaunchAdShown(Launch(0).apply { this.url = "${url}media/a0.png" })
        // a0 and a1 ask for 3 s; a2 gives no time and a link whose urlScheme query is x, and the
        // dialog later counts its skip label from 5.
        val home = startHome(launch = """[
            {"url":"${url}media/a0.png","mtype":"image","link_text":"A0","param":{"time":3}},
            {"url":"${url}media/a1.png","mtype":"image","link_text":"A1","param":{"time":3}},
            {"url":"${url}media/a2.png","mtype":"image","link":"hmas://launcher/splashScheme?urlScheme=x","link_text":"A2"}]""")
        val ads = File(LaunchConfigManager.baseUrl)
        // Waits until all three images are saved under LaunchConfigManager.baseUrl and the
        // splash-ad dialog fragment exists.
        assertTrue(await { listOf("a0", "a1", "a2").all { File(ads, "$it.png").isFile } && home.supportFragmentManager.findFragmentByTag("NewSplashAdDialog") != null })
        // Re-reads the showing dialog on each use because its content changes from ad to ad.
        val screen = { AppRun.dialog()!!.window!!.decorView }
        assertTrue(AppRun.texts(screen()).containsAll(listOf("A1", "跳过 3")))
        assertFalse(AppRun.texts(screen()).contains("A0"))
        // One second of looper time takes the countdown from 3 to 2.
        idle(1000)
        // single fails the test unless exactly one text view starts with the skip label.
        val skip = views(screen()).filterIsInstance<TextView>().single { it.text.startsWith("跳过") }
        assertEquals("跳过 2", skip.text)
        skip.performClick()
        idle(10)
        assertTrue(AppRun.texts(screen()).containsAll(listOf("A2", "跳过 5")))

        // Clicking the ad's animation view follows a2's link: the dialog closes and the started
        // page carries urlScheme x.
        views(screen()).filterIsInstance<PAGView>().single().performClick()
        idle(10)
        assertNull(AppRun.dialog())
        assertEquals("x", AppRun.startedPage()!!.getStringExtra("urlScheme"))
        assertEquals(3, LaunchConfigManager.getShownLaunchAds().size)
    }

    @Test
    fun afterLaunchTheThemeAnimationPlaysThenTheGuideShowsOncePerVersionAndThePopupAdIsFetchedAndShown() {
        val app = RuntimeEnvironment.getApplication()
        // Notifications are off so that home has a reason to show its permission guide.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        server.put("/media/pop.png", byteArrayOf(7, 7), "image/png")
        server.put("/theme/image/main.pag", byteArrayOf(5), "application/octet-stream")
        // Waits for both the popup URL and the theme so that the animation and the popup both take
        // part.
        val home = startHome(ad = """{"popup":{"url":"${server.url()}media/pop.png"}}""", theme = animated) {
            LaunchConfigManager.getAdvertisement().value?.popup?.url == "${server.url()}media/pop.png" &&
                LaunchConfigManager.getThemeConfig() != null
        }
        // Exactly one animation window was seen during start; 10 ms later it is gone from the
        // window manager.
        assertEquals(1, animations.size)
        idle(10)
        assertFalse(animations.single() in AppRun.windows())
        idle(990)
        // By 1 s after start the guide is showing and version 1 is recorded under
        // notification_version_code.
        assertTrue(home.supportFragmentManager.findFragmentByTag("PermissionGuide") != null)
        assertEquals(1L, SPUtils.getInstance().getLong("notification_version_code"))

        idle(2000)
        assertTrue(await { home.supportFragmentManager.findFragmentByTag("Advertisement") is AdvertisementDialog })
        // The two-byte popup image was cached as HomeAd.png, so its length is 2.
        assertEquals(2L, File(LaunchConfigManager.getAdCacheDir(), "HomeAd.png").length())

        // A second home with the same intent shows no guide, since this version was already
        // recorded.
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).also { controllers.add(it) }.setup().get()
        idle(1000)
        assertNull(again.supportFragmentManager.findFragmentByTag("PermissionGuide"))
    }

    @Test
    fun aThemeAnimationStillPlayingGoesWithHome() {
        server.put("/theme/image/main.pag", byteArrayOf(5), "application/octet-stream")
        val home = startHome(theme = animated) { LaunchConfigManager.getThemeConfig() != null }
        // Built without adding it to controllers, so this test stops and destroys it itself.
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent).create().start()
        // Exactly one PAGView window must be present while the second home is started.
        val playing = AppRun.windows().filterIsInstance<PAGView>().single()
        again.stop().destroy()
        // Destroying the activity takes its still-playing animation window with it.
        assertFalse(playing in AppRun.windows())
        idle(10) // its end comes after
    }

    @Test
    fun aThemeWhoseAnimationFileIsMissingIsNotTakenAndHomeStartsWithoutIt() {
        // The ready check waits until the app has asked for main.pag, which is not served; the
        // theme is then dropped, so it is null and no animation shows.
        val home = startHome(theme = animated) { server.requests.contains("/theme/image/main.pag") }
        idle(100)
        assertTrue(AppRun.texts(home.window.decorView).contains("首页"))
        assertTrue(animations.isEmpty())
        assertNull(LaunchConfigManager.getThemeConfig())
    }
}
