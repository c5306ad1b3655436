/*
 * Drives the app's native methods the way a mini-program would, through HooSDK.callExpandMethod.
 * Each test first points ARouter at this Application and then starts the app through AppRun. The
 * call helper gathers callback replies in a synchronized list, since replies may come from another
 * thread, and returns a copy once the expected number arrive or AppRun.await's 5 s pass. With
 * until set to 0, call returns after one looper pass; tests use this for methods that start pages
 * and then read the started intent. User info, subscriptions and likes are read from and written
 * to PrefsStorage.
 */
package dravonor

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutManager
import bridge.AppBridge
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.hoosdk.framework.HooSDK
import configcenter.ConfigCenterServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRun
import storage.PrefsStorage

/** A mini-program calls the app's native methods through its container (the app registers them at start). */
@RunWith(RobolectricTestRunner::class)
class ExpandMethodsTest {
    private val config = ConfigCenterServer()
    private lateinit var activity: Activity

    @Before
    fun start() {
        // Must run before start so that context-free navigation inside the app uses this test's
        // Application.
        AppRun.routeFromThisApp()
        activity = AppRun.start(config)
    }

    @After
    fun stop() = config.stop()

    /** Calls [method] as a mini-program would; the replies it got, once [until] of them came. */
    private fun call(method: String, args: String = "{}", until: Int = 1): List<String> {
        val replies = java.util.Collections.synchronizedList(mutableListOf<String>())
        HooSDK.getInstance().callExpandMethod(method, args, object : HooAidlCallback.Stub() {
            override fun callback(result: String) {
                replies.add(result)
            }
        })
        // The result is ignored: if fewer replies come, the caller's assertions see the short
        // list.
        AppRun.await { replies.size >= until }
        // A copy, so late callbacks cannot change what the test compares.
        return replies.toList()
    }

    @Test
    fun userInfoMobileAndUpdate() {
        // With no stored user and needlogin 0, the reply is an empty JSON object.
        assertEquals(listOf("{}"), call("getUserInfo", """{"needlogin":"0"}"""))
        val user = """{"id":"u42","member_mobile":"13800000000","access_token":"tok"}"""
        PrefsStorage.put("flutter.hmas_userInfo", user)
        // The stored user JSON comes back unchanged.
        assertEquals(listOf(user), call("getUserInfo", """{"needlogin":"1"}"""))
        assertEquals(listOf("13800000000"), call("getMobile"))
        // updateUserInfo replies once and rewrites member_mobile inside the stored user JSON.
        assertEquals(1, call("updateUserInfo", """{"id":"u42","member_mobile":"13900000000"}""").size)
        assertEquals("13900000000", JSONObject(PrefsStorage.getString("flutter.hmas_userInfo")!!).getString("member_mobile"))
    }

    @Test
    fun subscriptionStatesPerUser() {
        PrefsStorage.put("flutter.hmas_userInfo", """{"id":"user1234567890ab"}""")
        fun state(method: String, args: String) = call("hmasStateManage", """{"methodName":"$method","arguments":$args}""").single()
        // A stored id of user1234567890ab gives the key suffix 34567890ab; setSubscribe replies
        // with an empty string.
        assertEquals("", state("setSubscribe", """{"subscribeID":"s1","isSubscribed":"2"}"""))
        // The state is stored as the number 2 but reported as the string "2"; an unknown ID
        // reports "0".
        assertEquals("""{"isSubscribed":"2"}""", state("getIsSubscribed", """{"subscribeID":"s1"}"""))
        assertEquals("""{"isSubscribed":"0"}""", state("getIsSubscribed", """{"subscribeID":"s2"}"""))
        assertEquals("hmas_subscribe_34567890ab", state("getIsSubscribedArray", "{}"))
        // kept per user (the last 10 characters of the id), in the app's store; reload reads it again
        assertEquals("""[{"subscribeID":"s1","isSubscribed":2}]""", PrefsStorage.getString("hmas_subscribe_34567890ab"))
        // Writing the store directly has no effect until reloadAllStorage, after which s1 reads 5.
        PrefsStorage.put("hmas_subscribe_34567890ab", """[{"subscribeID":"s1","isSubscribed":5}]""")
        assertEquals("", state("reloadAllStorage", "{}"))
        assertEquals("""{"isSubscribed":"5"}""", state("getIsSubscribed", """{"subscribeID":"s1"}"""))
        PrefsStorage.put("flutter.hmas_userInfo", """{"id":"other"}""")
        // The id other is shorter than ten characters, and the whole id becomes the suffix.
        assertEquals("hmas_subscribe_other", state("getIsSubscribedArray", "{}"))
    }

    @Test
    fun headerSystemInfoAndFonts() {
        // Header and system-info replies must equal AppBridge's own values.
        assertEquals(listOf(AppBridge.getRequestHeader()), call("getRequestHeader"))
        assertEquals(listOf(AppBridge.getDeviceInfo()), call("getAppSystemInfo"))
        val font = AppBridge.getFontFilePath(AppBridge.getFontFileName("kai"))
        // Of the names kai, 3 and kai, only one kai entry comes back; both sides are re-parsed as
        // JSON so that formatting differences do not matter.
        assertEquals(JSONObject(mapOf("kai" to font)).toString(), JSONObject(call("getFontPath", """{"names":["kai",3,"kai"]}""").single()).toString())
        assertEquals(listOf("{}"), call("getFontPath"))
    }

    @Test
    fun shareNavigateCallAndExit() {
        val share = """{"title":"T","contentUrl":"https://pages.example/a.html"}"""
        // A share with a content URL replies with the success text, and one with an empty URL
        // replies with the failure text.
        assertEquals(listOf("分享成功"), call("requestShareTo", share))
        assertEquals(listOf("分享失败"), call("requestShareTo", """{"title":"T","contentUrl":""}"""))
        call("navigationToShare", share, until = 0)
        // navigationToShare starts a chooser whose wrapped intent's text holds the content URL.
        val panel = AppRun.startedPage()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(panel.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://pages.example/a.html"))
        // Resolves the web page class, registering a probe activity if no route declares the path.
        val web = AppRun.pageAt("/web/Default")
        // navigateTo sends no reply here; it starts the web page with the URI as its url extra.
        assertTrue(call("navigateTo", """{"uri":"https://pages.example/a.html"}""", until = 0).isEmpty())
        val page = AppRun.startedPage()!!
        assertEquals(web.name, page.component!!.className)
        assertEquals("https://pages.example/a.html", page.getStringExtra("url"))
        call("hmasMakeCall", """{"tel":"10086"}""", until = 0)
        val dial = AppRun.startedPage()!!
        // hmasMakeCall opens the dialer with the number, not a direct call.
        assertEquals(Intent.ACTION_DIAL to "tel:10086", dial.action to dial.dataString)
        assertTrue(HooSDK.getInstance().isRunning)
        call("exitUniApp", until = 0)
        assertFalse(HooSDK.getInstance().isRunning)
    }

    @Test
    fun likesAndCollects() {
        val item = """{"id":"article-7"}"""
        // For each of the four methods, the first call on an id replies true and a repeat replies
        // false.
        assertEquals(listOf("true", "false"), call("hmasLikes", item) + call("hmasLikes", item))
        assertEquals(listOf("true", "false"), call("hmasCancelLikes", item) + call("hmasCancelLikes", item))
        assertEquals(listOf("true", "false"), call("hmasCollect", item) + call("hmasCollect", item))
        assertEquals(listOf("true", "false"), call("hmasCancelCollect", item) + call("hmasCancelCollect", item))
    }

    @Test
    fun pinnedShortcutOpensItsLink() {
        val web = AppRun.pageAt("/web/Default")
        // An empty iconUrl still gives a pinned shortcut.
        DravoNorFunctionUtil.createShortcut(activity, """{"name":"Guide","iconUrl":"","outLink_android":"https://pages.example/guide.html"}""")
        val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)!!
        assertTrue(AppRun.await { shortcuts.pinnedShortcuts.isNotEmpty() })
        val shortcut = shortcuts.pinnedShortcuts.single()
        assertEquals("Guide", shortcut.shortLabel)
        // Drains the intent started so far, so the next startedPage is the one the route activity
        // starts.
        AppRun.startedPage()
        val route = Robolectric.buildActivity(ShortcutRouteActivity::class.java, shortcut.intent).setup().get()
        val page = AppRun.startedPage()!!
        assertEquals(web.name to "https://pages.example/guide.html", page.component!!.className to page.getStringExtra("url"))
        // The route activity opens the web page with the shortcut's link and then finishes.
        assertTrue(route.isFinishing)
    }
}
