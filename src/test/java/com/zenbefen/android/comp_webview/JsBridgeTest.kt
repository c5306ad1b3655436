/*
 * Exercises the handlers a page in WebActivity reaches through the JS bridge, one test per group:
 * user info and login, device info, navigation, sharing, likes and API requests, media, images,
 * voice, pay, native overlays, statistics and errors. Each call takes the path a page script would
 * take. The interface registered as HogeJSBridge is found on the shadow WebView, and its
 * callHandler is invoked by reflection with the handler name, a parameter string and a fresh call
 * id. The answer is read back from the last script the WebView evaluated, which has the form
 * hogeJSBridgeCallback(id, value), and is only taken if its id matches.
 */
package com.zenbefen.android.comp_webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.network.TestApiServer
import app.stats.StatisticsDispatcher
import app.stats.StatisticsListener
import login.LoginActivity
import org.json.JSONArray
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import start.AppRun
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** A page in the in-app browser calls the app through the JS bridge (handlers of HogeWebViewInitializer). */
@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: WebActivity
    /**
     * Call id counter, raised before every call; reply() matches the latest evaluated script
     * against its current value.
     */
    private var id = 0

    @Before
    fun open() {
        AppRun.process()
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "https://news.example/a.html")
        // setup() takes the activity through create, start and resume, so its WebView and bridge
        // exist before any call.
        a = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    /**
     * A getter, so it always reads the WebView of the current activity's container.
     */
    private val web get() = a.binding.webContainer.getIWebView()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Calls [name] as the page's script would; the reply the page got (null: none yet). */
    private fun call(name: String, param: String? = ""): Any? {
        // The object's type is not visible here, so callHandler is reached by reflection with
        // three String arguments: name, parameter and id.
        val bridge = shadowOf(web).getJavascriptInterface("HogeJSBridge")
        bridge.javaClass.getMethod("callHandler", String::class.java, String::class.java, String::class.java)
            .invoke(bridge, name, param, "${++id}")
        // Draining the main looper lets any answer posted there reach the WebView before reply()
        // looks.
        idle()
        return reply()
    }

    /**
     * Wraps the arguments of the last hogeJSBridgeCallback(...) script in brackets to parse them
     * as a JSON array, where element 0 is the call id and element 1 the value. For example,
     * hogeJSBridgeCallback("3","true") parses to ["3","true"] and gives "true" when of is 3. No
     * script yet, or a script for another id, gives null; a JSON null value comes back as
     * JSONObject.NULL.
     */
    private fun reply(of: Int = id): Any? = shadowOf(web).lastEvaluatedJavascript
        ?.let { JSONArray("[" + it.substringAfter("hogeJSBridgeCallback(").dropLast(1) + "]") }
        ?.takeIf { it.getString(0) == "$of" }?.get(1)

    /**
     * For answers that arrive later: polls with AppRun.await until a reply with the current id
     * appears, then reads it. The await's result is ignored, so a reply that never comes shows up
     * as null.
     */
    private fun awaitReply(): Any? = AppRun.await { reply() != null }.let { reply() }

    @Test
    fun userInfoWaitsForLoginAndCarriesTheTokens() {
        // Logged out, getUserInfo answers at once with a JSON null. getHMASUserInfo with needlogin
        // set gives no reply yet and opens the login page instead.
        assertEquals(JSONObject.NULL, call("getUserInfo"))
        assertEquals(null, call("getHMASUserInfo", """{"needlogin":"1"}"""))
        val login = Robolectric.buildActivity(LoginActivity::class.java, AppRun.startedPage()).setup().get()
        login.findViewById<TextView>(android.R.id.edit)!!.text = "ann"
        // Logging in as ann answers the pending getHMASUserInfo call; no call was made since, so
        // reply() still matches its id.
        login.findViewById<View>(android.R.id.button1)!!.performClick()
        idle()
        val user = JSONObject(reply() as String).getJSONObject("userInfo")
        assertEquals("ann", user.getString("id"))
        // The request headers carry the same access token as the user info, plus the device type.
        val headers = JSONObject(call("getRequestHeader") as String)
        assertEquals(user.getString("access_token"), headers.getString("access_token"))
        assertEquals("Android", headers.getString("X-DEVICE-TYPE"))
        // realNameAction keeps the token it is given, and later user info shows it as
        // dh_access_token.
        call("realNameAction", """{"token":"rn1"}""")
        assertEquals("rn1", JSONObject(call("getUserInfo") as String).getJSONObject("userInfo").getString("dh_access_token"))
    }

    @Test
    fun deviceInfoFontsAndLocation() {
        assertEquals("Android", JSONObject(call("getSystemInfo") as String).getJSONObject("deviceInfo").getString("system"))
        // Only Song.ttf exists under filesDir/fonts. getFontPath therefore maps Song to a file URL
        // and leaves Hei out instead of giving it an empty value.
        File(app.filesDir, "fonts").apply { mkdirs() }.resolve("Song.ttf").writeText("font")
        val fonts = JSONObject(call("getFontPath", """{"names":["Song","Hei"]}""") as String)
        assertEquals("file://" + File(app.filesDir, "fonts/Song.ttf").path, fonts.getString("Song"))
        assertFalse(fonts.has("Hei"))
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // The network provider is enabled so a location simulated on it can be delivered.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        call("getLocation")
        val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 32.05; longitude = 118.8 }
        // The location is simulated again on every poll, since the handler may start listening
        // after the first one.
        assertTrue(AppRun.await { lm.simulateLocation(here); reply() != null })
        assertEquals(32.05, JSONObject(reply() as String).getDouble("latitude"), 1e-9)
    }

    @Test
    fun navigationGoesBackOpensLinksHidesTheBarAndCloses() {
        shadowOf(web).pushEntryToHistory("https://news.example/a.html")
        // Two history entries make b the current page, so goBack has somewhere to go and lands on
        // a.
        shadowOf(web).pushEntryToHistory("https://news.example/b.html")
        assertEquals("true", call("goBack"))
        assertEquals("https://news.example/a.html", web.copyBackForwardList().currentItem!!.url)
        // linkTo starts a new activity with the outlink in its url extra instead of loading it in
        // this WebView.
        assertEquals("true", call("linkTo", """{"outlink":"https://news.example/c.html"}"""))
        assertEquals("https://news.example/c.html", shadowOf(a).nextStartedActivity.getStringExtra("url"))
        // An isShow of "0" hides the action bar.
        call("hideTopView", """{"isShow":"0"}""")
        assertEquals(View.GONE, a.binding.actionBar.visibility)
        // hmasCommentText shows the given title as a toast.
        call("hmasCommentText", """{"id":1,"title":"Roads","moduleId":2,"comment_id":3}""")
        assertEquals("Roads", ShadowToast.getTextOfLatestToast())
        // goRoot starts the /home/default page with flags that clear the stack above it and reuse
        // a running instance.
        assertEquals("true", call("goRoot"))
        val home = AppRun.startedPage()!!
        assertEquals(AppRun.pageAt("/home/default").name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        // Empty URLs are dropped, so only the first image reaches the photo browser page, which
        // NativeBridge logs with the index and the image list.
        call("previewImage", """{"index":1,"urls":["https://img.example/1.png",""]}""")
        assertEquals("page f_photo_browser: {index=1, images=[{\"url\":\"https:\\/\\/img.example\\/1.png\"}]}",
            ShadowLog.getLogsForTag("NativeBridge").last().msg)
        // goAbort answers true and finishes the activity.
        assertEquals("true", call("goAbort"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun shareOpensThePanelSharesAndShowsTheShareButton() {
        // navigationToShare answers with an empty string and opens the system chooser straight
        // away.
        assertEquals("", call("navigationToShare", """{"title":"T","contentUrl":"https://news.example/s"}"""))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).nextStartedActivity.action)
        // requestShareTo gives one text when contentUrl is present and another when it is missing.
        assertEquals("分享成功", call("requestShareTo", """{"title":"T","contentUrl":"https://news.example/s"}"""))
        assertEquals("分享失败", call("requestShareTo", """{"title":"T"}"""))
        // A showShareButton of "1" makes the fourth action bar child, the share button, visible.
        call("shareTo", """{"showShareButton":"1"}""")
        assertEquals(View.VISIBLE, a.binding.actionBar.getChildAt(3).visibility)
    }

    @Test
    fun aShareThePanelStartedAnswersShareToAndOnShareSuccess() {
        // onShareSuccess gets no answer yet; its id is kept so the later answer to it can be
        // found.
        call("onShareSuccess")
        val onSuccess = id
        val share = """{"title":"T","contentUrl":"https://news.example/s"}"""
        call("shareTo", share)
        // A panel closed with RESULT_CANCELED answers the shareTo call itself, with the text
        // requestShareTo gives without a contentUrl.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("分享失败", reply())
        call("shareTo", share)
        // With RESULT_OK the answer goes to the waiting onShareSuccess call instead, carrying the
        // text requestShareTo gives when sharing works.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("分享成功", reply(onSuccess))
    }

    @Test
    fun likesCollectsAndApiRequests() {
        assertEquals("true", call("hmasLikes", """{"id":"5"}"""))
        // A second like on the same id answers false, so likes are tracked per id; cancelling and
        // collecting answer true.
        assertEquals("false", call("hmasLikes", """{"id":"5"}"""))
        assertEquals("true", call("hmasCancelLikes", """{"id":"5"}"""))
        assertEquals("true", call("hmasCollect", """{"id":"5"}"""))
        // The request goes to a local test server, and the page receives the server's answer; here
        // that answer holds the method and body it received, with params form-encoded as choice=b.
        val url = TestApiServer.start().url("/api/vote").toString()
        call("requestApi", """{"url":"$url","method":"POST","params":{"choice":"b"}}""")
        val answer = JSONObject(awaitReply() as String)
        assertEquals("POST", answer.getString("method"))
        assertTrue(answer.getString("body").contains("choice=b"))
    }

    @Test
    fun mediaPicksPicturesScansAndRecords() {
        call("chooseImage", """{"count":2}""")
        // The picker may open only after the call returns, hence the wait; count becomes its
        // max_select_count extra.
        assertTrue(AppRun.await { shadowOf(a).peekNextStartedActivityForResult() != null })
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(2, picker.intent.getIntExtra("max_select_count", 0))
        // The picker's select_result paths come back as a JSON array string, with slashes escaped
        // the way org.json writes them.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg")))
        assertEquals("""["\/sdcard\/a.jpg","\/sdcard\/b.jpg"]""", awaitReply())
        call("scanQRCode", """{"disableGoResult":"1"}""")
        val scan = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ticket-9"))
        idle()
        // With disableGoResult set, the scanned text comes back to the page with scanSuccess set
        // to 1.
        assertEquals("""{"scanSuccess":"1","resultStr":"ticket-9"}""", reply())
        // startRecord answers with the path of the .m4a file it records to, and stopRecord answers
        // with the same path.
        val started = call("startRecord") as String
        assertTrue(started.endsWith(".m4a"))
        assertEquals(started, call("stopRecord"))
    }

    @Test
    fun imagesAreSavedToTheAlbumAndLongPressOffersIt() {
        // A 2x2 PNG encoded as base64 makes a data URL, so saving needs no network.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        call("saveImage", """{"url":"data:image/png;base64,$data"}""")
        val asked = shadowOf(a).lastRequestedPermission
        // Denying the requested permission through the activity's result callback answers the page
        // with success 0.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("""{"success":"0"}""", reply())
        // With READ_MEDIA_IMAGES already granted, the save completes and inserts a row into the
        // external images collection.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        call("saveImage", """{"url":"data:image/png;base64,$data"}""")
        assertEquals("""{"success":"1"}""", awaitReply())
        val saves = shadowOf(app.contentResolver).insertStatements
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saves.last().uri)
        call("longPressImage")
        // longPressImage evaluates a script and waits for its value. Handing it the quoted base64
        // data opens a dialog with two options.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"$data\"")
        val options = AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(listOf("保存到相册", "取消"), options)
    }

    @Test
    fun voicePlaysPausesAndIsReleasedWhenDone() {
        val url = "https://media.example/v.mp3"
        // Registers the URL as a 1000 ms clip with no preparation delay, so the shadow player can
        // prepare and play it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = ArrayList<ShadowMediaPlayer>()
        // Records each MediaPlayer the handler creates, so a reused player can be told from a new
        // one.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        call("playVoice", """{"url":"$url"}""")
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        call("pauseVoice", "{}")
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.single().state)
        call("playVoice", """{"url":"$url"}""")
        // Playing again after a pause does not resume: the first player is released (END) and a
        // second one is created.
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
        // Two seconds runs past the one-second clip, and the finished player is released too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ShadowMediaPlayer.State.END, players[1].state)
    }

    @Test
    fun payAnswersThePageWithThePayResult() {
        // Both pay handlers answer with a JSON object: unifyPay's has type unify and
        // appCommonPay's has paid set to 0.
        assertEquals("unify", JSONObject(call("unifyPay", """{"order":"1"}""") as String).getString("type"))
        val common = JSONObject(call("appCommonPay", """{"order":"2"}""") as String)
        assertEquals("0", common.getString("paid"))
    }

    @Test
    fun markInfoLaysNativeViewsOverThePage() {
        // Gives each mark's content by name. The image mark's value is itself a JSON string with a
        // url, and the text mark's value is the text to show.
        a.binding.webContainer.customArguments = """{"logo":"{\"url\":\"https://img.example/l.png\"}","caption":"Hello"}"""
        // Positions are in dp, and each view is tagged with its mark name. At density 1.5, the
        // logo's width of 20 becomes 30 px and its left of 5 becomes a 7 px margin after toInt.
        call("getHMASMarkInfo", """[{"type":"image","name":"logo","position":{"width":20,"height":10,"left":5,"top":6}},
            {"type":"text","name":"caption","position":{"width":40,"height":12,"left":0,"top":30}}]""")
        val density = app.resources.displayMetrics.density
        val logo = a.binding.webContainer.findViewWithTag<ImageView>("logo")
        assertEquals((20 * density).toInt(), logo.layoutParams.width)
        assertEquals((5 * density).toInt(), (logo.layoutParams as android.widget.FrameLayout.LayoutParams).leftMargin)
        assertEquals("Hello", a.binding.webContainer.findViewWithTag<TextView>("caption").text.toString())
    }

    @Test
    fun statisticsGoToTheDispatcher() {
        val got = ArrayList<String>()
        StatisticsDispatcher.addListener(object : StatisticsListener {
            override fun onStatisticsData(context: Context, data: String) { got.add(data) }
        })
        call("sendHMASStatisticsData", """{"event":"read"}""")
        // The parameter string reaches each dispatcher listener unchanged.
        assertEquals(listOf("""{"event":"read"}"""), got)
    }

    @Test
    fun unknownHandlerAndMissingArgumentAreAnswered() {
        // An unknown handler name gets an error object naming it. A handler missing a required
        // argument answers with a text naming that argument.
        assertEquals("no handler nothingHere", JSONObject(call("nothingHere") as String).getString("error"))
        assertEquals("error: without argument [outlink]", call("linkTo", "{}"))
    }
}
