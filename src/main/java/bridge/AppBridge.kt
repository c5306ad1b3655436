package bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import app.LocationHelper
import app.floating.ActivityTracker
import app.network.ApiClient
import app.network.base.RequestMethod
import app.network.interceptor.HeaderInterceptor
import app.network.request.RequestCallback
import app.network.request.RequestSpec
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.eldero.android.widget.choose_image.MultiImageSelectorActivity
import com.eldero.android.widget.qrcode.activity.CaptureActivity
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_base.base.BaseApplication
import common.ActivityResults
import common.AppRouter
import content.ContentService
import datasource.Mapper
import datasource.ResultObserver
import eventbus.LiveDataBus
import imaging.decodeBase64Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import login.LoginActivity
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import pay.PayManager
import scheme.SchemeOpener
import share.ShareService
import storage.PrefsStorage
import ta.FileUriUtils
import utils.ImageUtils
import za.TempFileCreator
import java.io.File
import kotlin.coroutines.resume
import kotlin.concurrent.thread

/** What pages and mini-programs may ask of the app: the user, the device, links, sharing, media, pay and content. */
object AppBridge {

    private const val USER_INFO = "flutter.hmas_userInfo"
    private val main = Handler(Looper.getMainLooper())
    private val app: Context get() = BaseApplication.getInstance()
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null

    /** The signed-in user's record (JSON), null when none is kept. */
    fun getUserInfo(): String? = PrefsStorage.getString(USER_INFO)

    fun updateUserInfo(userInfo: String, done: (Any) -> Unit = {}) {
        PrefsStorage.put(USER_INFO, userInfo)
        done(true)
    }

    private fun userField(name: String): String =
        getUserInfo()?.let { runCatching { JSONObject(it).optString(name) }.getOrNull() }.orEmpty()

    fun getAccessToken(): String = userField("access_token")

    fun getUserId(): String = userField("id")

    fun goLogin() {
        app.startActivity(Intent(app, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The headers the app sends with its requests, with the user's token. */
    fun getRequestHeader(): String =
        JSONObject(HeaderInterceptor.headers()).put("access_token", getAccessToken()).toString()

    fun getDeviceInfo(): String = JSONObject()
        .put("system", "Android")
        .put("systemVersion", Build.VERSION.RELEASE)
        .put("brand", Build.BRAND)
        .put("model", Build.MODEL)
        .put("appVersion", AppUtils.getAppVersionName())
        .put("screenWidth", ScreenUtils.getScreenWidth())
        .put("screenHeight", ScreenUtils.getScreenHeight())
        .put("statusBarHeight", BarUtils.getStatusBarHeight())
        .toString()

    /** Where the device is (latitude, longitude, detailAddress, cityName, region), "" when it can't be located. */
    suspend fun getLocation(): String = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont ->
            lateinit var helper: LocationHelper
            helper = LocationHelper(object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    helper.destroy()
                    val b = msg.data
                    cont.resume(if (msg.what != 456) "" else JSONObject()
                        .put("latitude", b.getDouble("latitude")).put("longitude", b.getDouble("longitude"))
                        .put("detailAddress", b.getString("addrStr", "")).put("cityName", b.getString("city", ""))
                        .put("region", b.getString("district", "")).toString())
                }
            })
            helper.startLocation()
        }
    }

    /** Shows a place ({latitude, longitude, address}) in the phone's map app. */
    fun openMap(context: Context, place: JSONObject) {
        val at = "${place.optDouble("latitude", 0.0)},${place.optDouble("longitude", 0.0)}"
        val uri = Uri.parse("geo:$at?q=" + Uri.encode("$at(${place.optString("address")})"))
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openLink(link: String) {
        SchemeOpener.open(link, ActivityTracker.currentActivity ?: app)
    }

    fun openComment(context: Context, params: Map<String, String>) = ContentService.openComment(context, params)

    fun makeCall(activity: Activity?, tel: String?) {
        activity?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
    }

    /** Calls the app's API [url] with [method] (GET, POST, DELETE, POST_JSON) and [params]; [ok] gets the answer's text. */
    fun requestApi(url: String, method: String, params: JSONObject, ok: (String) -> Unit, fail: (Throwable) -> Unit) {
        val kind = RequestMethod.values().firstOrNull { it.name == method.uppercase() } ?: RequestMethod.GET
        val values = HashMap<String, String>()
        val body = HashMap<String, Any?>()
        params.keys().forEach { values[it] = params.get(it).toString(); body[it] = params.get(it) }
        val spec = if (kind == RequestMethod.POST_JSON) RequestSpec(url, kind, bodyParams = body) else RequestSpec(url, kind, values)
        ApiClient.request(spec, RequestCallback(object : Mapper<Any?, String> {
            override fun apply(t: Any?): String = t.toString()
        }, object : ResultObserver<Any?> {
            override fun onSubscribe() {}
            override fun onNext(t: Any?) = ok(t.toString())
            override fun onError(e: Throwable) = fail(e)
            override fun onComplete() {}
        }))
    }

    private fun fontDir() = File(app.filesDir, "fonts")

    /** The file name of the downloaded font [name] (any extension), "" when the app has none. */
    fun getFontFileName(name: String): String =
        fontDir().listFiles()?.firstOrNull { it.nameWithoutExtension == name }?.name.orEmpty()

    fun getFontFilePath(fileName: String): String = File(fontDir(), fileName).absolutePath

    /** Opens the app's share panel for [data], over [context] or else the foreground activity. */
    fun share(context: Context?, data: MutableMap<String, Any?>) {
        (context as? Activity ?: ActivityTracker.currentActivity)?.let { AppRouter.openSharePanel(it, data) }
    }

    /** Shares [data] at once (to the platform in its shareType) and tells which way it went. */
    fun shareTo(activity: Activity?, data: MutableMap<String, Any?>, ok: () -> Unit, fail: () -> Unit) =
        ShareService.share(activity, data, ok, fail)

    fun like(params: String, done: (Any) -> Unit) = done(ContentService.act("like", params))

    fun cancelLike(params: String, done: (Any) -> Unit) = done(ContentService.act("cancelLike", params))

    fun collect(params: String, done: (Any) -> Unit) = done(ContentService.act("collect", params))

    fun cancelCollect(params: String, done: (Any) -> Unit) = done(ContentService.act("cancelCollect", params))

    /** Starts [intent] from the foreground activity; [done] gets its result's data, or null when there was none. */
    private fun startForResult(intent: (Activity) -> Intent, done: (Intent?) -> Unit) {
        val activity = ActivityTracker.currentActivity as? ComponentActivity ?: return done(null)
        ActivityResults.launch(activity, ActivityResultContracts.StartActivityForResult(), intent(activity)) {
            done(if (it.resultCode == Activity.RESULT_OK) it.data ?: Intent() else null)
        }
    }

    private suspend fun resultOf(intent: (Activity) -> Intent): Intent? = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont -> startForResult(intent) { cont.resume(it) } }
    }

    /** A photo from the camera (the front one when [deviceFront] says so): its path, "" when none was taken. */
    suspend fun takePhoto(deviceFront: String): String {
        val file = TempFileCreator.createTempFile(app)
        val taken = resultOf {
            FileUriUtils.getCameraIntent(file).putExtra("android.intent.extras.CAMERA_FACING", if (parseBoolean(deviceFront)) 1 else 0)
        }
        return if (taken != null && file.length() > 0) file.absolutePath else ""
    }

    /** Up to [count] pictures from the album: a JSON array of their paths, "" when none were chosen. */
    suspend fun chooseImage(count: Int): String {
        val chosen = resultOf {
            Intent(it, MultiImageSelectorActivity::class.java).putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count)
        }?.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT)
        return if (chosen.isNullOrEmpty()) "" else JSONArray(chosen).toString()
    }

    /** A video from the phone, copied into the app's cache: its path, "" when none was chosen. */
    suspend fun chooseVideo(): String {
        val uri = resultOf { Intent(Intent.ACTION_GET_CONTENT).setType("video/*") }?.data ?: return ""
        return withContext(Dispatchers.IO) {
            val file = File(app.cacheDir, "video_${System.currentTimeMillis()}.mp4")
            app.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            if (file.exists()) file.absolutePath else ""
        }
    }

    /** Records the microphone into a new file in the cache; [done] gets its path, "" when recording can't start. */
    fun startRecord(activity: Activity, done: (String) -> Unit) {
        stopRecord {}
        val file = File(activity.cacheDir, "record_${System.currentTimeMillis()}.m4a")
        try {
            recorder = MediaRecorder(activity).apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            recordFile = file
            done(file.absolutePath)
        } catch (e: Exception) {
            recorder?.release()
            recorder = null
            done("")
        }
    }

    /** Ends the recording; [done] gets the file's path, "" when nothing was recording. */
    fun stopRecord(done: (String) -> Unit) {
        val current = recorder ?: return done("")
        val path = runCatching { current.stop() }.map { recordFile?.absolutePath.orEmpty() }.getOrDefault("")
        current.release()
        recorder = null
        done(path)
    }

    /** Scans a code; the holder's callback gets its text ("" when cancelled); unless [disableGoResult], it is opened. */
    fun scanQRCode(disableGoResult: Boolean, done: (String) -> Unit) {
        ScanCallbackHolder.set(done)
        startForResult({ Intent(it, CaptureActivity::class.java) }) { data ->
            val text = data?.getStringExtra("SCAN_RESULT").orEmpty()
            ScanCallbackHolder.get()?.invoke(text)
            if (!disableGoResult && text.isNotEmpty()) openLink(text)
        }
    }

    /** Pays the page's order [params] through the app's pay service; [done] gets its result (JSON). */
    fun appCommonPay(params: String, done: (String) -> Unit) {
        val time = System.currentTimeMillis().toString()
        val result = LiveDataBus.with(time, JSONObject::class.java, null)
        result.observeForever(object : androidx.lifecycle.Observer<JSONObject?> {
            override fun onChanged(t: JSONObject?) {
                if (t == null) return
                result.removeObserver(this)
                done(t.toString())
            }
        })
        PayManager.pay("common", PayRequest(time, params))
    }

    /** Saves the picture at {"url"} (an address or base64 data) into the album; [done] hears on the main thread. */
    fun saveImage(params: String, context: Context, done: (Boolean) -> Unit) {
        val url = runCatching { JSONObject(params).optString("url") }.getOrDefault("")
        thread {
            val bitmap = if (url.startsWith("http")) runCatching {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute()
                    .use { BitmapFactory.decodeStream(it.body!!.byteStream()) }
            }.getOrNull() else decodeBase64Bitmap(url)
            if (bitmap == null) main.post { done(false) }
            else ImageUtils.saveToAlbum(context, bitmap, true) { saved -> main.post { done(saved) } }
        }
    }

    /** Hands a long-pressed page picture on once it is decoded. */
    fun processBitmap(bitmap: Bitmap, done: (Bitmap) -> Unit) = done(bitmap)
}

/** The callback of the scan under way. */
object ScanCallbackHolder {
    private var callback: ((String) -> Unit)? = null

    fun set(callback: ((String) -> Unit)?) {
        this.callback = callback
    }

    fun get(): ((String) -> Unit)? = callback
}

/** A page's yes: true, 1, "1" or "true". */
fun parseBoolean(value: Any): Boolean = value == true || value == 1 || value == "1" || value == "true"
