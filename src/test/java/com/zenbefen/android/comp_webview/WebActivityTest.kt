/*
 * Tests WebActivity opened through the /web/Default route, with a MockWebServer supplying a real
 * URL whose one queued response has a title containing a bar. start builds the launch intent from
 * name and value pairs and runs setup(), and open returns the activity. The tests then call the
 * callbacks of the WebView's shadow clients directly, as the WebView would. They check what
 * follows: the action bar, progress bar and container layout, started activities, dialogs,
 * orientation, and reloads on a config change.
 */
package com.zenbefen.android.comp_webview

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.UtilsTransActivity4MainProcess
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import eventbus.LiveDataBus
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import permission.PermissionGroups
import scheme.SchemeOpener
import start.AppRun
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Built and started with each test instance, so every test gets its own server and page URL;
     * stop() shuts it down.
     */
    private val server = MockWebServer().apply {
        enqueue(MockResponse().setBody("<html><head><title>News|Site</title></head></html>"))
        start()
    }
    private val page = server.url("/news.html?id=7").toString()

    @After
    fun stop() = server.shutdown()

    private fun open(vararg extras: Pair<String, Any>): WebActivity = start(*extras).get()

    private fun start(vararg extras: Pair<String, Any>): ActivityController<WebActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), AppRun.pageAt("/web/Default"))
        // Int and Float extras keep their types; anything else, Strings included, is put as
        // toString().
        extras.forEach { (k, v) ->
            when (v) {
                is Int -> intent.putExtra(k, v); is Float -> intent.putExtra(k, v); else -> intent.putExtra(k, v.toString())
            }
        }
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup()
    }

    private fun WebActivity.web(): WebView = binding.webContainer.getIWebView()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun opensThePageWithItsTitleProgressAndBarColour() {
        // Options come both in the url query (showProgress and an encoded navBarColor) and as
        // extras. The loaded URL equals page, so the added query options are removed before
        // loading.
        val a = open("url" to "$page&showProgress=1&navBarColor=%23FF0000", "showProgress" to 1)
        assertEquals(page, shadowOf(a.web()).lastLoadedUrl)
        val chrome = shadowOf(a.web()).webChromeClient
        // Only the text before the bar becomes the action bar title.
        chrome.onReceivedTitle(a.web(), "News|Site")
        assertEquals("News", a.binding.actionBar.title)
        // The progress tint is #2196F3 even though the URL names a navBarColor.
        assertEquals(Color.parseColor("#2196F3"), a.binding.progressBar.progressTintList!!.defaultColor)
        chrome.onProgressChanged(a.web(), 40)
        assertEquals(View.VISIBLE, a.binding.progressBar.visibility)
        // The bar shows at 40 and hides once progress reaches 100.
        chrome.onProgressChanged(a.web(), 100)
        assertEquals(View.GONE, a.binding.progressBar.visibility)
    }

    @Test
    fun backGoesThroughHistoryAndTheCloseButtonComesWithIt() {
        val a = open("url" to page)
        shadowOf(a.web()).pushEntryToHistory(page)
        shadowOf(a.web()).pushEntryToHistory(server.url("/second").toString())
        shadowOf(a.web()).webViewClient.onPageFinished(a.web(), "x")
        // With two history entries, onPageFinished makes the close button (second action bar
        // child) visible; the 150 ms idle lets a delayed update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        val close = a.binding.actionBar.getChildAt(1)
        assertEquals(View.VISIBLE, close.visibility)
        // The first back key goes back in history and keeps the activity; the second has no
        // history left and finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(a.isFinishing)
        assertEquals(page, a.web().copyBackForwardList().currentItem!!.url)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun shareMenuSharesThePageOrTheScriptsShareData() {
        // showShareButton makes the fourth action bar child the share button. Its click starts a
        // chooser whose wrapped intent's text is the share title, a newline and the page URL.
        val a = open("url" to page, "showShareButton" to 1, "hgWebShareTitle" to "Shared")
        a.binding.actionBar.getChildAt(3).performClick()
        val text = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Shared\n$page", text.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun floatPanelIsSizedPlacedAndCollapses() {
        // presentFloat sizes the container by percentages of the screen and places it by
        // customPosition. A widthPercent of 0.5 on a 1080 px wide screen gives 540, and left gives
        // left gravity, vertically centred.
        val a = open("url" to page, "pageTransition" to "presentFloat", "widthPercent" to 0.5f,
            "heightPercent" to 0.5f, "customPosition" to "left")
        val params = a.binding.container.layoutParams as FrameLayout.LayoutParams
        assertEquals(a.resources.displayMetrics.widthPixels / 2, params.width)
        assertEquals(Gravity.LEFT or Gravity.CENTER_VERTICAL, params.gravity)
        // In the float panel the second action bar child toggles a collapsed state instead of
        // closing: a click selects it and the activity keeps running.
        val second = a.binding.actionBar.getChildAt(1)
        assertEquals(View.VISIBLE, second.visibility)
        second.performClick()
        assertTrue(second.isSelected)
        assertFalse(a.isFinishing)
        // a custom height at the default height percent
        val b = open("url" to page, "pageTransition" to "presentFloat", "customHeight" to 200)
        // customHeight is in dp, so 200 at density 2 gives 400 px.
        assertEquals((200 * b.resources.displayMetrics.density).toInt(), b.binding.container.layoutParams.height)
    }

    @Test
    fun aLinksOptionsComeWithTheTypesItsRouteDeclares() {
        // Every option arrives as text in the query, yet the activity shows the share button and
        // halves the width just as with the Int and Float extras above.
        val link = "hmas://web/Default?url=${Uri.encode(page)}&showShareButton=1&pageTransition=presentFloat&widthPercent=0.5"
        assertTrue(SchemeOpener.open(link, RuntimeEnvironment.getApplication()))
        val a = Robolectric.buildActivity(WebActivity::class.java, AppRun.startedPage()).setup().get()
        assertEquals(View.VISIBLE, a.binding.actionBar.getChildAt(3).visibility)
        assertEquals(a.resources.displayMetrics.widthPixels / 2, a.binding.container.layoutParams.width)
    }

    @Test
    fun fileChooserPicksAPictureFromTheAlbumAndHearsOfADeclinedCamera() {
        val a = open("url" to page)
        var picked: Array<Uri>? = null
        // Builds minimal FileChooserParams for one accept type and lets the WebChromeClient show
        // its chooser dialog. It then clicks the given row; the callback keeps what the page would
        // receive.
        fun choose(type: String, option: Int) {
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf(type)
                override fun isCaptureEnabled() = false
                override fun getTitle() = null
                override fun getFilenameHint() = null
                override fun createIntent() = Intent()
            }
            shadowOf(a.web()).webChromeClient.onShowFileChooser(a.web(), { picked = it }, params)
            idle()
            shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(option)
            idle()
        }
        // Row 1 for images opens the album picker with request code 1357, and the returned URI
        // goes back to the page.
        choose("image/*", 1)
        val chooser = shadowOf(a).nextStartedActivityForResult
        assertEquals(1357, chooser.requestCode)
        val uri = Uri.parse("content://media/1")
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked!!.toList())
        // recording a video, the permission dialog cancelled: the page is answered with nothing
        choose("video/*", 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // After the video row and a cancelled permission dialog, the page still gets an answer, an
        // empty array rather than none.
        assertEquals(emptyList<Uri>(), picked!!.toList())
    }

    @Test
    fun cameraRequestIsDeniedOrGoesThroughThePermissionScreen() {
        val app = RuntimeEnvironment.getApplication()
        // checkActivities makes startActivity fail for intents nothing resolves. The permission
        // screen's activity is therefore registered for the request-permissions intent first.
        shadowOf(app).checkActivities(true)
        // the device's own permission screen
        val system = ComponentName("org.robolectric.permissioncontroller", "GrantPermissionsActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(system)
        shadowOf(app.packageManager).addIntentFilterForActivity(system,
            IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val a = open("url" to page)
        var denied = false
        var granted: Array<out String>? = null
        // A PermissionRequest for the camera resource that records whether the handler granted or
        // denied it.
        fun request(origin: String) = shadowOf(a.web()).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { granted = resources }
            override fun deny() { denied = true }
        })
        // Raises a request from the origin and answers the dialog it brings with the given button.
        fun ask(answer: Int, origin: String = page) {
            request(origin)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            idle()
        }
        // the config grants the camera to the page's own origin unasked; another site is asked
        LaunchConfigManager.applyDynamicConfig(DynamicConfigModel().apply { put(PermissionRequest.RESOURCE_VIDEO_CAPTURE, true) })
        request(server.url("/").toString())
        // Read before the next request can change granted; the config is then reset to null so the
        // rest of the test is asked again.
        val unasked = granted?.toList()
        granted = null
        ask(DialogInterface.BUTTON_NEGATIVE, "https://other.example/")
        LaunchConfigManager.applyDynamicConfig(null)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), unasked)
        assertTrue(denied && granted == null)
        // A denied request leaves nothing pending on the activity.
        assertEquals(null, a.pendingPermissionRequest)

        val camera = PermissionGroups.getCameraPermissions()
        // Builds the utility library's activity from the intent the app started; the system
        // permission request is answered there.
        fun screen() = Robolectric.buildActivity(UtilsTransActivity4MainProcess::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // refused once, not for ever
        denied = false
        ask(DialogInterface.BUTTON_POSITIVE)
        camera.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // Denied while a rationale can still be shown, the page's request is denied and the
        // pending one cleared.
        screen().onRequestPermissionsResult(1, camera, IntArray(camera.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(denied)
        assertEquals(null, a.pendingPermissionRequest)

        ask(DialogInterface.BUTTON_POSITIVE)
        val screen = screen()
        shadowOf(app).grantPermissions(*camera)
        // IntArray(camera.size) is all zeros, that is PERMISSION_GRANTED, so this answer grants;
        // the page then gets exactly the requested resource.
        screen.onRequestPermissionsResult(1, camera, IntArray(camera.size))
        idle()
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted?.toList())
    }

    @Test
    fun fullScreenVideoCoversTheWindowInLandscape() {
        val a = open("url" to page)
        val shown = ArrayList<Boolean?>()
        // Records every value posted on the EventPlayerShowNative bus.
        LiveDataBus.get("EventPlayerShowNative", Boolean::class.java, null).observeForever { shown.add(it) }
        val video = View(a)
        var hidden = false
        // Showing the custom view turns the screen to landscape and adds the video inside a
        // container on the decor view. Hiding it restores portrait, detaches it and calls the
        // callback; the bus sees true, then false.
        shadowOf(a.web()).webChromeClient.onShowCustomView(video) { hidden = true }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        assertTrue(video.parent.parent === a.window.decorView)
        shadowOf(a.web()).webChromeClient.onHideCustomView()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        assertTrue(hidden && video.parent == null)
        assertEquals(listOf<Boolean?>(true, false), shown)
    }

    @Test
    fun linksDownloadsAndConfigRefresh() {
        val a = open("url" to page)
        val client = shadowOf(a.web()).webViewClient
        fun go(url: String) = client.shouldOverrideUrlLoading(a.web(), object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1&referer=https%3A%2F%2Fshop.example"
        // The checkmweb pay URL is taken over and loaded with its decoded referer parameter as the
        // Referer header.
        assertTrue(go(pay))
        assertEquals("https://shop.example", shadowOf(a.web()).lastAdditionalHttpHeaders["Referer"])
        // Ordinary http pages and about:blank are left to the WebView (false), while an unknown
        // scheme is swallowed (true).
        assertFalse(go(server.url("/next").toString()))
        assertFalse(go("about:blank"))
        assertTrue(go("unknownscheme://nothing"))
        // A config change reloads the current page.
        LaunchConfigManager.notifyConfigChanged()
        idle()
        assertEquals(page, shadowOf(a.web()).lastLoadedUrl)
        // A download starts a view intent and finishes the activity.
        shadowOf(a.web()).downloadListener.onDownloadStart("$page.zip", "", "", "application/zip", 1)
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        assertTrue(a.isFinishing)
        // a closed page is no longer reloaded
        val closed = start("url" to page)
        // Switched to about:blank before destroy, so a reload would show up as page again.
        val web = closed.get().web().apply { loadUrl("about:blank") }
        closed.pause().stop().destroy()
        LaunchConfigManager.notifyConfigChanged()
        idle()
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
    }
}
