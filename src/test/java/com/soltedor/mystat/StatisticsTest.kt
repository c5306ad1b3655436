/*
 * Runs the statistics SDK end to end against a local StatServer. It covers a start after consent
 * that takes its config from the config centre, plus heartbeats, buffered events and the periodic
 * flush. It also covers a config reload after long backgrounding, score behaviours sent at once,
 * old-session uploads, competitor reports, a failed flush and the web bridge whitelist. Each test
 * clears the SDK's static appId and database and points it at the server through a system
 * property. The helpers move Robolectric's main-looper clock only after the SDK's own threads end,
 * and they poll against real time while idling the looper.
 */
package com.soltedor.mystat

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import analytics.generateEventData
import app.stats.StatisticsDispatcher
import com.soltedor.mystat.model.JSBCStatisticUserModel
import com.soltedor.mystat.model.JSBCUserBehavior
import com.soltedor.mystat.model.UserBehaviorBaseBean
import com.soltedor.mystat.webjs.JSsdkConfig
import com.soltedor.mystat.webjs.MyMap
import com.soltedor.mystat.webjs.WebJSUtils
import configcenter.ConfigCenterServer
import ob.StatisticsSdk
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import start.AppRun
import statserver.StatServer
import java.time.Duration

// instrumented as android code is: its clock is Robolectric's, its stack frames are as on a device
@Config(instrumentedPackages = ["com.soltedor.mystat.JStatServiceCore", "com.soltedor.mystat.webjs.WebJSUtils"])
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * Matches the app id and secret the tests pass to init and the config centre hands out.
     */
    private val stat = StatServer("app1", "secret1")
    /**
     * A getter, so every use reads the application of the current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() {
        System.setProperty(StatisticsSdk.URL_PROPERTY, stat.url())
        // appId and statDb are static and outlive a test, so clearing them makes each test start
        // as a fresh init.
        StatAntiTheftUtils.appId = null
        JStatServiceCore.statDb = null
    }

    @After
    fun stop() = stat.stop()

    private fun inits() = stat.requests.count { it == "/stat/init" }
    // the clock moves once the SDK's threads are done, so what they post to the looper is posted
    private fun later(seconds: Long) {
        // Waits until no live thread's class is nested in JStatServiceCore; only then does the
        // clock move, so the delayed work they post is queued first.
        assertTrue(await { Thread.getAllStackTraces().keys.none { it.javaClass.name.startsWith(JStatServiceCore::class.java.name + "$") } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }
    /**
     * Polls against the real clock for up to 20 seconds, idling the main looper between checks so
     * work posted by SDK threads runs; on timeout it returns false, so the caller's assertTrue
     * fails instead of hanging.
     */
    private fun await(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return true
    }
    /**
     * Counts stored behaviours still waiting for upload, from the length of the ids array the
     * database query returns.
     */
    private fun rows() = JStatServiceCore.statDb.queryBehaviors().getJSONArray("ids").length()

    @Test
    fun afterConsentTheSdkLoadsItsConfigBeatsAndUploadsAppEvents() {
        val center = ConfigCenterServer()
        // The config centre supplies the app id and secret under main.thirdpartySDK, which the
        // init request then carries.
        center.put("/config", """{"main":{"thirdpartySDK":{"HGJSStatistic":{"thirdsdk_jsstatistic_appid":"app1","thirdsdk_jsstatistic_appsecret":"secret1"}}}}""")
        AppRun.pageAt("/home/default")
        AppRun.start(center)
        // Clicking confirm on the dialog shown at start gives consent, and only then does the test
        // wait for uploads.
        AppRun.dialog()!!.findViewById<android.view.View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        assertEquals("app1", stat.got("/stat/init")[0].getString("da"))
        // the first heartbeat went out at once; the next after heartBeatInterval (20 s)
        val beats = stat.got("/stat/behavior").size
        later(20)
        assertTrue(await { stat.got("/stat/behavior").size > beats })
        assertEquals(false, stat.got("/stat/behavior")[0].getJSONObject("d").get("isl"))

        // One event comes from a map and one from a JSON string; both are stored rather than sent,
        // which leaves two rows.
        StatisticsDispatcher.dispatchMap(app, generateEventData("firstOpenApp", emptyMap()))
        StatisticsDispatcher.dispatch(app, """{"event":"sendHMASStatisticsData","page":"news"}""")
        assertEquals(2, rows())
        // The 60-second flush sends the stored events; the firstOpenApp event carries session-1 as
        // dcs, and the rows are deleted after the upload.
        later(60)
        assertTrue(await { stat.got("/stat/behavior").any { it.getJSONObject("d").optString("event") == "sendHMASStatisticsData" } })
        val event = stat.got("/stat/behavior").first { it.getJSONObject("d").optString("event") == "firstOpenApp" }
        assertEquals("session-1", event.getJSONObject("dd").getString("dcs"))
        assertTrue(await { rows() == 0 })
        center.stop()
    }

    @Test
    fun backgroundOverTwoMinutesReloadsTheConfigAndResendsTheUser() {
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() }) // config loaded, first heartbeat sent
        JStatServiceCore.uploadUserInfo(app, JSBCStatisticUserModel().apply { uid = "u7"; userName = "Li" })
        // uploadUserInfo posts straight away, and the uid arrives as du.
        assertEquals("u7", stat.got("/stat/userInfo")[0].getString("du"))

        val page = Robolectric.buildActivity(Activity::class.java).setup()
        // A 60-second pause is too short to matter: after resuming, init calls and user-info
        // uploads still match one for one.
        page.pause(); later(60); page.resume()
        // The short sleep and idle give any work started by resume time to reach the server before
        // the counts are read.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        val n = inits()
        assertEquals(n, stat.got("/stat/userInfo").size)
        // 121 seconds in the background is past two minutes, so resuming adds exactly one init and
        // one user-info upload.
        page.pause(); later(121); page.resume()
        assertTrue(await { inits() == n + 1 && stat.got("/stat/userInfo").size == n + 1 })
    }

    @Test
    fun scoreBehavioursGoAtOnceOthersWaitForTheFlushAndOldSessionsGoApart() {
        // The server lists behaviour 11 as the only score behaviour.
        stat.scoreBehaviour = "[11]"
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        val before = stat.got("/stat/behavior").size
        // DURATION is sent at once in its own behavior request, carrying dub 11.
        JStatServiceCore.uploadBehavior(app, UserBehaviorBaseBean().apply { loginUserId = "u1"; userBehavior = JSBCUserBehavior.DURATION })
        assertTrue(await { stat.got("/stat/behavior").size == before + 1 })
        assertEquals(11, stat.got("/stat/behavior").last().getJSONObject("d").getInt("dub"))

        // A behaviour with no type is stored instead of sent, leaving one row.
        JStatServiceCore.uploadBehavior(app, UserBehaviorBaseBean().apply { loginUserId = "u2" })
        assertEquals(1, rows())
        val beats = stat.got("/stat/behavior").size
        // The new session brings another init and heartbeat; the row from the old session then
        // goes to oldBehavior at the next flush, not to behavior.
        JStatServiceCore.initRemoteConfig(app, null, false) // a new session
        assertTrue(await { inits() == 2 && stat.got("/stat/behavior").size > beats })
        later(60)
        assertTrue(await { stat.got("/stat/oldBehavior").size == 1 && rows() == 0 })
        assertEquals("u2", stat.got("/stat/oldBehavior")[0].getJSONObject("d").getString("du"))
    }

    @Test
    fun aScoreBehaviourMapWithoutArticleTypeGoesAtOnce() {
        stat.scoreBehaviour = "[11]"
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        later(1) // uploadBehaviorMap drops a map that comes within a second of the last one (first: 0)
        val before = stat.got("/stat/behavior").size
        // Behaviour 11 without articleType is sent at once; globalId becomes dgi, userBehavior dub
        // and readDuration dbd, and the user id is not part of d.
        JStatServiceCore.uploadBehaviorMap(app, "u9", mapOf("userBehavior" to "11", "globalId" to "g1", "readDuration" to 30))
        assertTrue(await { stat.got("/stat/behavior").size == before + 1 })
        assertEquals("""{"dgi":"g1","dub":"11","dbd":30}""", stat.got("/stat/behavior").last().getJSONObject("d").toString())
    }

    @Test
    fun aSecondStartKeepsOneHeartbeatWhichCarriesTheStoredCoordinates() {
        // The stored latitude and longitude in stat_data are what the heartbeat reports as dla and
        // dlo.
        app.getSharedPreferences("stat_data", 0).edit().putString("local_lat", "31.2").putString("local_lng", "121.5").commit()
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        JStatServiceCore.initRemoteConfig(app, null, false) // started again
        assertTrue(await { inits() == 2 && stat.got("/stat/behavior").size == 2 })
        // Two inits have sent two beats; 100 seconds at one per 20 seconds adds five, giving 2 + 5
        // = 7, while a second timer would add more.
        later(100)
        assertTrue(await { stat.got("/stat/behavior").size >= 7 })
        // The extra wait lets any surplus beat arrive before the exact count is checked.
        Thread.sleep(300)
        assertEquals(7, stat.got("/stat/behavior").size) // one every 20 s
        val dd = stat.got("/stat/behavior").last().getJSONObject("dd")
        assertEquals(listOf(121.5, 31.2), listOf(dd.getDouble("dlo"), dd.getDouble("dla")))
    }

    @Test
    fun theFirstConfigReportsTheCompetitorsAndItsFirstReportsCarryTheDevice() {
        // Clearing the static deviceId and deviceName by reflection makes the SDK read the device
        // again, as a new process would.
        listOf("deviceId", "deviceName").forEach { JStatServiceCore::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) } // a new process
        stat.competitors = """[{"globalId":"g1","appUrl":"rival://open"}]"""
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        val report = stat.got("/stat/competitorInstall").single()
        // The competitor list is reported once, with each globalId as dgi and dii 0.
        assertEquals("""[{"dgi":"g1","dii":0}]""", report.getJSONArray("d").toString())
        for (dd in listOf(report.getJSONObject("dd"), stat.got("/stat/behavior")[0].getJSONObject("dd")))
            assertTrue(dd.has("di") && dd.has("dn"))
    }

    @Test
    fun aFlushTheServerDidNotTakeKeepsItsRows() {
        stat.heartBeatInterval = 100 // no heartbeat between the first one and the flush
        StatisticsSdk.init(app, "app1", "secret1")
        assertTrue(await { stat.got("/stat/behavior").isNotEmpty() })
        JStatServiceCore.uploadBehavior(app, UserBehaviorBaseBean().apply { loginUserId = "u2" })
        // With the server gone before the 60-second flush, the failure is logged under JStat and
        // the row stays stored.
        stat.stop() // the server is gone when the flush posts
        later(60)
        assertTrue(await { ShadowLog.getLogsForTag("JStat").any { it.msg.contains("/stat/behavior?") && it.msg.contains("failed") } })
        Thread.sleep(300)
        assertEquals(1, rows())
    }

    @Test
    fun whitelistAllowsDomainsByLevelAndCallsBack() {
        // Any domain under news.example is whitelisted at level 5.
        stat.whiteDomains["*.news.example"] = 5
        val results = mutableListOf<String?>()
        WebJSUtils.loadConfig("app1", stat.url(), { k, _ -> results.add(k) })
        assertTrue(await { results == listOf("1") })
        // The first load answers 1 through the callback after a wait; this second load has already
        // answered 0 when the next line runs.
        WebJSUtils.loadConfig("app1", stat.url(), { k, _ -> results.add(k) })
        assertEquals(listOf("1", "0"), results)

        // share is set to need level 8, above the domain's 5, so the share helper is refused where
        // open passes; evil.example matches no whitelisted pattern.
        JSsdkConfig.methodConfigs["share"] = MyMap().apply { put("level", 8) }
        assertTrue(open("m.news.example"))
        assertFalse(share("m.news.example"))
        assertFalse(open("evil.example"))

        // The WebView is put in a set-up activity before the callback is fired.
        val web = WebView(app).also { Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(it) }
        // The callback is posted to the main looper; after idling, the view has loaded a
        // javascript: URL calling done with an empty first argument and the JSON.
        WebJSUtils.callJsCallback(web, org.json.JSONObject().put("ok", 1), "done")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:done('',{\"ok\":1})", shadowOf(web).lastLoadedUrl)
    }

    // bridge actions: each calls checkLevelAllowed itself, its name selects the level it needs
    private fun open(domain: String) = WebJSUtils.checkLevelAllowed(domain, null)
    private fun share(domain: String) = WebJSUtils.checkLevelAllowed(domain, null)
}
