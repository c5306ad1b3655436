/*
 * Robolectric tests of push. The client must register with the PushServer only after consent and
 * save the client id the server assigns. A refusing or malformed cid answer must end in exactly
 * one InitError, tapped notifications must be counted and routed, and pass-through messages must
 * be logged. startProcess resets androidx.startup so its provider runs the initializers as in a
 * new process, and tap delivers a notification URI to a receiver activity. Each test gets fresh
 * servers, stopped afterwards.
 */
package zenrodor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.push.client.PushCallback
import app.stats.StatisticsDispatcher
import app.stats.StatisticsListener
import com.zenbefen.android.comp_lxpush.LxPushInitializer
import com.zenbefen.android.lib_architecture.interceptor.launcher.SplashSchemeActivity
import com.zenrodor.core.ZenroDorMessage
import com.zenrodor.core.lx.LxMessageReceiverActivity
import com.zenrodor.oppo.OppoMessageReceiveActivity
import configcenter.ConfigCenterServer
import model.InitError
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import platform.PushClient
import pushserver.PushServer
import start.AppRun
import storage.PrefsStorage
import zenrodor.push.PushConfig
import zenrodor.push.PushSdk
import zenrodor.push.PushServiceImpl

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val config = ConfigCenterServer()
    private val push = PushServer("lx-app", "lx-secret")

    @Before
    fun routeFromThisApp() = AppRun.routeFromThisApp()

    @After
    fun stop() {
        config.stop()
        push.stop()
    }

    /**
     * Keeps only the message text of each log line that ShadowLog recorded for the tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** A new process: androidx.startup's provider runs the initializers (no activity yet). */
    private fun startProcess() {
        // AppInitializer keeps one static instance; clearing sInstance makes the provider create a
        // new one instead of reusing the one from an earlier test.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
    }

    private fun tap(receiver: Class<out Activity>, query: String?) {
        // A null query gives an intent without data, as for a notification without content.
        val uri = query?.let { Uri.parse("zhtx://push/message?$it") }
        Robolectric.buildActivity(receiver, Intent(Intent.ACTION_VIEW, uri)).create()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun afterConsentThePushClientRegistersAndTheServerCidIsSaved() {
        // Set before the start, so the push initializer reads this server's address.
        System.setProperty(LxPushInitializer.URL_PROPERTY, push.url())
        config.put("/config", """{"main":{"thirdpartySDK":{"LXPushSDK":{"appId":"lx-app","appKey":"k","appSecret":"lx-secret"}}}}""")
        AppRun.start(config)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing reaches the push server while the consent dialog is open.
        assertTrue(push.requests.isEmpty())

        AppRun.dialog()!!.findViewById<android.view.View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        assertTrue(AppRun.await { PrefsStorage.getString("flutter.hmas_geTuiClientId") != null })
        val token = PushConfig.getDeviceToken()
        // clientIds maps each device token to the id the server handed out; the saved id must be
        // the one for this device.
        assertEquals(push.clientIds[token], PrefsStorage.getString("flutter.hmas_geTuiClientId"))
        val body = push.requests.last()
        assertEquals("lx-app", body["app_id"].asString)
        assertEquals(token, body["device_token"].asString)
        assertEquals(PushConfig.getVendor(), body["brand"].asString)
        assertTrue(logs("ZenroDor").any { it.startsWith("onRegisterSucceed") && it.contains(token) })
    }

    /** The cid failures a fresh service reports to the app after registering at [baseUrl]. */
    private fun cidFailures(secret: String, baseUrl: String): List<InitError> {
        val errors = mutableListOf<InitError>()
        // A new PushServiceImpl on each call, so each call starts from a fresh service.
        PushSdk.service = PushServiceImpl()
        PushSdk.setCidCallback(object : PushCallback {
            // A success would fail the test, with the token as the failure message.
            override fun onSuccess(pushToken: String) = throw AssertionError(pushToken)
            override fun onFailure(initError: InitError) {
                errors += initError
            }
        })
        PushSdk.init(RuntimeEnvironment.getApplication(), "lx-app", secret, baseUrl)
        assertTrue(AppRun.await { errors.isNotEmpty() })
        // The pause and idle let any further report arrive, so callers can assert there is exactly
        // one error.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return errors
    }

    @Test
    fun aRefusingServerGivesOneInitErrorAfterFiveRetries() {
        val errors = cidFailures("wrong-secret", push.url())
        // One first request plus five retries.
        assertEquals(6, push.requests.size)
        assertEquals(listOf(-8001 to "unknown app or bad signature"), errors.map { it.code to it.message })
    }

    @Test
    fun anAnswerWithoutAnErrorCodeIsAFailure() {
        config.put("/push/cid", """{"error_message":"busy"}""")
        // config.url() ends with a slash, so the client's cid request lands on the /push/cid route
        // put above.
        val errors = cidFailures("lx-secret", config.url() + "push")
        // An answer with no error code is reported with the same -8001 code as a refusal, carrying
        // the server's error_message.
        assertEquals(listOf(-8001 to "busy"), errors.map { it.code to it.message })
    }

    @Test
    fun aTappedNotificationCountsAndOpensItsRouteInTheRunningAppOrThroughTheLauncher() {
        val stats = mutableListOf<String>()
        StatisticsDispatcher.addListener(object : StatisticsListener {
            override fun onStatisticsData(context: Context, data: String) {
                stats += data
            }
        })
        startProcess()
        val detail = AppRun.pageAt("/news/detail")
        // The payload is JSON naming the route in module_id, URL-encoded so it fits in the query.
        val payload = Uri.encode("""{"module_id":"/news/detail","id":"7"}""")

        tap(LxMessageReceiverActivity::class.java, "title=Hi&payload=$payload")
        // With no activity running, the tap goes through SplashSchemeActivity, which gets the
        // route with the other payload fields as its query.
        val cold = AppRun.startedPage()!!
        assertEquals(SplashSchemeActivity::class.java.name, cold.component!!.className)
        assertEquals("/news/detail?id=7", cold.getStringExtra("urlScheme"))
        // The counted data is the payload plus an empty outlink and the notification's title.
        assertEquals("""{"module_id":"/news/detail","id":"7","outlink":"","title":"Hi"}""", stats.single())

        // A created activity makes the app count as running, so the next tap opens the route's
        // page directly.
        Robolectric.buildActivity(AppRun.Probe::class.java).create()
        tap(OppoMessageReceiveActivity::class.java, "title=Hi&payload=$payload")
        val warm = AppRun.startedPage()!!
        assertEquals(detail.name, warm.component!!.className)
        assertEquals("7", warm.getStringExtra("id"))
        assertEquals(2, stats.size)
        // The receiver logs the URI it received, once, under its tag.
        assertTrue(logs("oppo").single().startsWith("url is zhtx://push/message?title=Hi"))
    }

    @Test
    fun aNotificationWithoutContentOpensTheApp() {
        startProcess()
        // Without a payload here, and without any URI below, each receiver opens the launcher.
        tap(LxMessageReceiverActivity::class.java, "title=Hi")
        assertEquals(SplashSchemeActivity::class.java.name, AppRun.startedPage()!!.component!!.className)
        tap(OppoMessageReceiveActivity::class.java, null)
        assertEquals(SplashSchemeActivity::class.java.name, AppRun.startedPage()!!.component!!.className)
    }

    @Test
    fun passThroughMessagesReachTheAppLog() {
        startProcess()
        val message = ZenroDorMessage().apply { title = "T"; payload = "p" }
        PushClient.getInstance().receive(RuntimeEnvironment.getApplication(), message)
        // The message reaches the log under the ZenroDor tag as its toString text.
        assertTrue(logs("ZenroDor").contains(message.toString()))
    }
}
