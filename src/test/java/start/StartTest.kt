/*
 * Robolectric tests of the launch flow and the config fetch. Consent must come before any request
 * or page, a second start skips the dialog, and declining finishes without loading anything. The
 * config center's answers must land in LaunchConfigManager, the cache and the ad file, and a
 * cached config must be used when /config has no answer. SchemeOpener must send web links and app
 * routes to their pages. JUnit builds a new instance per test, so each test has its own
 * ConfigCenterServer, stopped after it.
 */
package start

import android.os.Looper
import cache.CacheEntry
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.interceptor.launcher.SplashSchemeActivity
import configcenter.ConfigCenterServer
import datasource.CacheManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import scheme.SchemeOpener
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = ConfigCenterServer()

    @After
    fun stop() = server.stop()

    /**
     * Idling after the click lets the work posted by the confirm button run before the test checks
     * anything.
     */
    private fun consent() {
        AppRun.dialog()!!.findViewById<android.view.View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartAsksConsentBeforeAnyGatedInitializerThenGoesHome() {
        server.put("/config", """{"main":{"thirdpartySDK":{}}}""")
        val home = AppRun.pageAt("/home/default")
        val launcher = AppRun.start(server)
        assertTrue(AppRun.texts(AppRun.dialog()!!.window!!.decorView).contains("用户协议与隐私政策"))
        // The real-time pause gives any background start a chance to reach the server, so the
        // empty request list shows nothing was fetched while the dialog was open.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), server.requests)
        assertNull(AppRun.startedPage())

        consent()
        // The main object is kept as its JSON text, which is why it is compared against a string.
        assertTrue(AppRun.await { LaunchConfigManager.configs["main"] == """{"thirdpartySDK":{}}""" })
        assertEquals(home.name, AppRun.startedPage()!!.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun secondStartSkipsTheDialog() {
        val home = AppRun.pageAt("/home/default")
        AppRun.start(server)
        consent()
        // This call is made only for its effect, so the page checked below comes from the second
        // start and not the first.
        AppRun.startedPage()
        // Forgets the first start's dialog, so dialog() can only find one opened by the second
        // start.
        ShadowDialog.reset()
        AppRun.start(server)
        assertNull(AppRun.dialog())
        assertEquals(home.name, AppRun.startedPage()!!.component!!.className)
    }

    @Test
    fun decliningLeavesTheAppWithoutLoadingAnything() {
        val launcher = AppRun.start(server)
        AppRun.dialog()!!.findViewById<android.view.View>(com.torvevo.zhtx.R.id.close)!!.performClick()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(launcher.isFinishing)
        assertNull(AppRun.startedPage())
        assertEquals(emptyList<String>(), server.requests)
    }

    @Test
    fun configCenterFeedsLaunchConfigManagerAndTheCache() {
        server.put("/config", """{"main":{"tabbar":{"base":{"height":48}}}}""")
        server.put("/dynamic", """{"result":{"android.webkit.resource.AUDIO_CAPTURE":true}}""")
        // Here launch is a single object rather than an array, and it still yields exactly one ad.
        server.put("/launch", """{"launch":{"url":"${server.url()}media/a1.png","mtype":"image","param":{"time":3}}}""")
        server.put("/media/a1.png", byteArrayOf(1, 2, 3), "image/png")
        server.put("/ad", """{"popup":{"url":"${server.url()}media/pop.png"}}""")
        server.put("/theme", """{"type":"GRAY","validRange":{"global":0,"mainTab":1}}""")
        server.put("/theme/dir", "/spring")
        AppRun.start(server)
        consent()
        // The image is expected under baseUrl, named by the last segment of its URL; its 3 bytes
        // mark a finished download.
        val ad = File(LaunchConfigManager.baseUrl, "a1.png")
        // the fetches run side by side: wait for the last of each
        assertTrue(AppRun.await {
            ad.length() == 3L && LaunchConfigManager.getThemeConfig()?.type == "GRAY" && LaunchConfigManager.hasConfig.value == true &&
                LaunchConfigManager.getAdvertisement().value != null && LaunchConfigManager.getConfig("android.webkit.resource.AUDIO_CAPTURE", Boolean::class.java, false)
        })
        assertEquals(48, LaunchConfigManager.mainJson()!!.tabbar!!.base!!.height)
        assertTrue(LaunchConfigManager.hasConfig.value!!)
        assertTrue(LaunchConfigManager.readCache(LaunchConfigManager.CONFIG_CACHE_KEY)!!.contains("tabbar"))
        assertTrue(LaunchConfigManager.getConfig("android.webkit.resource.AUDIO_CAPTURE", Boolean::class.java, false))
        // The number 3 given in param.time comes back as the string "3".
        assertEquals("3", LaunchConfigManager.getLaunchAds().single().param!!.time)
        assertTrue(LaunchConfigManager.readCache("SPLASH_AD_CONTENT")!!.contains("a1.png"))
        assertEquals("${server.url()}media/pop.png", LaunchConfigManager.getAdvertisement().value!!.popup!!.url)
        // The /spring theme directory ends up as the theme/spring cache folder.
        assertTrue(LaunchConfigManager.getThemeCachePath().endsWith("theme/spring"))
        assertEquals(true, LaunchConfigManager.getRefreshEvent().value)
    }

    @Test
    fun aFailedConfigFetchFallsBackToTheCachedCopy() {
        // The cached config holds main as an escaped JSON string. No /config route is put on the
        // server, so the value read back is that string unescaped.
        CacheManager.put(CacheEntry(LaunchConfigManager.CONFIG_CACHE_KEY, """{"main":"{\"from\":\"cache\"}"}"""))
        AppRun.start(server)
        consent()
        assertTrue(AppRun.await { LaunchConfigManager.configs["main"] == """{"from":"cache"}""" })
        // The fetch was still tried.
        assertTrue(server.requests.contains("/config"))
    }

    @Test
    fun schemeOpenerRoutesWebLinksAndAppRoutes() {
        val app = RuntimeEnvironment.getApplication()
        val web = AppRun.pageAt("/web/Default")
        // A web link opens the web page with the whole link, query included, in its url extra.
        assertTrue(SchemeOpener.open("https://news.example/a?id=1&url=x", app))
        val page = AppRun.startedPage()!!
        assertEquals(web.name, page.component!!.className)
        assertEquals("https://news.example/a?id=1&url=x", page.getStringExtra("url"))

        // An app route's query parameter reaches the opened page as an extra of the same name.
        assertTrue(SchemeOpener.open("hmas://launcher/splashScheme?urlScheme=x", app))
        val launcher = AppRun.startedPage()!!
        assertEquals(SplashSchemeActivity::class.java.name, launcher.component!!.className)
        assertEquals("x", launcher.getStringExtra("urlScheme"))

        // A route with no page returns false and starts nothing.
        assertFalse(SchemeOpener.open("hmas://nowhere/page", app))
        assertNull(AppRun.startedPage())
    }
}
