/*
 * Registers the JavaScript bridge handlers for the app's WebView component while AndroidX App
 * Startup runs, after ConfigCenterInitializer. create reads the default user agent from a
 * short-lived WebView and stores it in WebViewConfig. It then passes that agent, the WebClient
 * class, a DefaultJsBridgeConfig and a map from bridge names to JsHandler lambdas into
 * WebViewComponent.init. Each handler gets the calling HogeWebView (which may be null), the raw
 * parameter string from the page and a JsCallback. Most handlers parse the parameter as JSON,
 * delegate to AppBridge or another service, and reply through callback.onResult, either at once or
 * later from a coroutine, LiveData observer or listener.
 */
package com.zenbefen.android.comp_webview.startup

import app.floating.ActivityTracker
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.startup.Initializer
import bridge.AppBridge
import bridge.ScanCallbackHolder
import bridge.parseBoolean
import eventbus.LiveDataBus
import com.android.hoge.webview_java.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.model.ImageRenderModel
import com.zenbefen.android.lib_architecture.model.MXUShareRequest
import com.zenbefen.android.lib_architecture.model.PayRequest
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_architecture.startup.ConfigCenterInitializer
import com.zenbefen.android.lib_hogeview.model.RenderBean
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayerManager
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import dialog.DialogOption
import dialog.OptionsDialog
import imaging.decodeBase64Bitmap
import jsbridge.JsCallback
import jsbridge.ViewPosition
import jsbridge.WebViewComponent
import jsconfig.DefaultJsBridgeConfig
import jshandler.JsHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ceil
import logging.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pay.PayManager
import permission.PermissionHelper
import permission.PermissionRequester
import render.RenderViewFactory
import scheme.SchemeOpener
import app.stats.StatisticsDispatcher
import utils.ImageUtils
import json.JsonUtils
import com.blankj.utilcode.util.ScreenUtils
import webclient.WebClient
import webconfig.WebViewConfig

/**
 * Startup initializer whose product is the shared WebViewComponent instance, already set up with
 * the bridge handlers below.
 */
class HogeWebViewInitializer: Initializer<WebViewComponent> {

    /**
     * Tag used by every log call in this class.
     */
    private val TAG = "HogeWebViewInitializer"

    /**
     * Static slots shared by every WebView. Each call to "shareTo" or "onShareSuccess" replaces
     * the stored callback, so only the most recent one is kept. They are public vars, readable and
     * writable from outside this class.
     */
    companion object{
        var shareToCallback: JsCallback? = null
        var onShareSuccess: JsCallback? = null
    }

    /**
     * Creates a throwaway WebView only to read the platform's default user agent string. It
     * destroys that WebView right away and keeps just the string in WebViewConfig.
     */
    private fun initWebUserAgent(context: Context) {
        val webView = WebView(context)
        val ua = webView.settings.userAgentString
        webView.destroy()
        WebViewConfig.setUserAgent(ua)
    }

    /**
     * Builds and returns the singleton component. The context is cast to Application, so a context
     * that is not the Application throws ClassCastException here.
     */
    @SuppressLint("CheckResult")
    override fun create(context: Context): WebViewComponent {
        Log.d(TAG, "create")
        // Must run before init, because init reads the agent back through
        // WebViewConfig.getUserAgent().
        initWebUserAgent(context)
        val webViewComponent = WebViewComponent.getInstance()
        // The map keys are the names the page's bridge calls. Each value runs when the page
        // invokes that name.
        webViewComponent.init(
            context as Application,
            WebViewConfig.getUserAgent(),
            WebClient::class.java,
            DefaultJsBridgeConfig(),
            mapOf(
                "getHMASMarkInfo" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: GetHMASMarkInfo")
                    // The WebView's customArguments hold the material data that the render beans
                    // below are matched against by name.
                    Log.d(TAG, "JSBridgeKey: GetHMASMarkInfo: webview.customArguments: ${webView?.customArguments}")
                    Log.d(TAG,"getHMASMarkInfo -- $param")
                    //解析模型数据
                    val renderBeans = JsonUtils.fromJson(param?:"", RenderBean::class.java)
                    // With no WebView nothing is rendered and the callback is never called.
                    // renderBeans is parsed from the parameter, or from an empty string when the
                    // parameter is null.
                    webView?.let { webView ->
                        val json = webView.customArguments?:"{}"
                        // customArguments falls back to "{}", so a WebView without arguments gives
                        // an empty material set and every lookup below gets its default.
                        val materials = JSONObject(json)
                        val context = webView.context
                        // Counts the image beans seen so far. It starts at -1, so the first image
                        // bean gets index 0, which matches its position in imageRenderModels.
                        var currentIndex = -1
                        //获取后台返回的素材资源数据
                        val imageRenderModels = ArrayList<ImageRenderModel>()


                        // First pass: for each bean of type "image", the material stored under the
                        // bean's name becomes an ImageRenderModel. A missing name yields the model
                        // parsed from "{}". The list keeps bean order, so it lines up with
                        // currentIndex.
                        renderBeans.forEach {
                            if ("image" == it.type) {
                                val imageJson = materials.optString(it.name, "{}")
                                val imageRender = JsonUtils.fromJson(imageJson, ImageRenderModel::class.java)
                                imageRenderModels.add(imageRender)
                            }
                        }
                        /**
                         * 根据不同的class type和position更新视图
                         */
                        renderBeans.forEach{ideaModel ->
                            val density = ScreenUtils.getScreenDensity()
                            // The index grows before the size check, so an image bean skipped for
                            // zero size still uses up its slot. Example: beans [image A of size 0,
                            // text, image B] give A index 0 (skipped) and B index 1, which is B's
                            // entry in imageRenderModels.
                            if ("image" == ideaModel.type) {
                                currentIndex += 1
                            }

                            //一. 将idea位置更新
                            ideaModel.position?.apply {
                                // Converts dp to pixels with the screen density. Width and left
                                // are truncated, while height and top are rounded up with ceil.
                                // Example at density 2.75: width 100 becomes 275, height 33 gives
                                // 90.75 and then 91, top 10.1 gives 27.775 and then 28.0, left
                                // 10.1 stays 27.775. Missing values become 0.
                                val width = this.width?.let { (it.toFloat() * density).toInt() } ?: 0
                                var height = this.height?.let { ceil(it.toFloat() * density).toInt() } ?: 0
                                val left: Float = this.left?.let { (it.toDouble() * density).toFloat() } ?: 0f
                                val top: Float = this.top?.let { ceil(it.toDouble() * density).toFloat() } ?: 0f
                                // A zero or missing width or height skips this bean.
                                // return@forEach acts like continue, moving on to the next bean.
                                if (width == 0 || height == 0) {
                                    return@forEach
                                }
                                //将素材与视图绑定
                                val overlayView = RenderViewFactory.createView(
                                    webView,
                                    ideaModel,
                                    materials,
                                    currentIndex,
                                    JsonUtils.toJson(imageRenderModels),
                                    width,
                                    height
                                )
                                // createView may return null, in which case nothing is shown.
                                // Otherwise the placement runs later on the WebView's UI queue
                                // through post, using the sizes computed above.
                                overlayView?.let { view ->
                                    webView.post {
                                        // Kotlin's Float.toInt clamps to Int.MAX_VALUE, so a
                                        // scaled height too large for an Int reaches that value.
                                        // It is replaced by 1 before layout.
                                        height = if (height == Int.MAX_VALUE) 1 else height
                                        Log.d(TAG, "添加视图:   view=$view left=$left, top=$top, width=$width, height=$height")
                                        // A view with no parent is new and is attached as an
                                        // overlay at the given position. A view that already has a
                                        // parent is moved and resized in place instead, which
                                        // avoids adding it a second time.
                                        if (view.parent == null) {
                                            webView.addOverlayView(view, ViewPosition(left, top, width, height))
                                        } else {
                                            // Position changes use translation, while size changes
                                            // go through layoutParams. requestLayout is needed for
                                            // the new size to be measured, and invalidate redraws
                                            // the view.
                                            view.translationY = top
                                            view.translationX = left
                                            view.layoutParams.width = width
                                            view.layoutParams.height = height
                                            view.requestLayout()
                                            view.invalidate()
                                        }
                                    }
                                }
                            }
                        }
                    }
                },
                "getSystemInfo" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GetSystemInfo")
                    // The device info string is inserted without quotes, so it must already be
                    // JSON text. For example, {"os":"a"} gives {"deviceInfo":{"os":"a"}}.
                    val deviceInfoStr = AppBridge.getDeviceInfo()
                    callback.onResult("{\"deviceInfo\":$deviceInfoStr}")
                },
                "getHMASUserInfo" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GetHMASUserInfo")
                    // The login-aware logic lives in getHMASUserInfo, because it may need to wait
                    // for the login flow to finish.
                    getHMASUserInfo(webView, arguments, callback)
                },
                "getUserInfo" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GetUserInfo")
                    // Replies with the wrapped user info, "{}" when it is empty, or null when
                    // there is none.
                    callback.onResult(getUserInfoResult())
                },
                "getLocation" to JsHandler { _, _, callback ->
                    Log.d(TAG, "JSBridgeKey: GetLocation")
                    // The location is fetched in a GlobalScope coroutine on the default dispatcher
                    // and delivered back on the main thread. An empty location string means the
                    // callback is never called.
                    GlobalScope.launch {
                        val locationStr = AppBridge.getLocation()
                        if (locationStr.isNotEmpty()) withContext(Dispatchers.Main) {
                            callback.onResult(locationStr)
                        }
                    }
                },
                "openMapAndNavigation" to JsHandler { webView, param, callback ->
                    Log.d(
                        TAG,
                        "JSBridgeKey: JS_openMapAndNavigation $param"
                    )
                    // Without a WebView nothing happens. A parameter that is not valid JSON is
                    // logged and replaced by an empty object, so openMap is still called, just
                    // with no fields.
                    webView?.apply {
                        val jsonObject = try{
                            JSONObject(param)
                        }catch (ex: Exception){
                            Log.d(
                                TAG,
                                "JSBridgeKey: JS_openMapAndNavigation $param"
                            )
                            JSONObject()
                        }
                        AppBridge.openMap(
                            this.context,
                            jsonObject
                        )
                    }
                },
                "getRequestHeader" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GetRequestHeader")
                    // Replies synchronously with whatever header string AppBridge supplies.
                    callback.onResult(AppBridge.getRequestHeader())
                },
                "goLogin" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GoLogin")
                    // "true" means only that the login flow was started, not that the user logged
                    // in.
                    AppBridge.goLogin()
                    callback.onResult("true")
                },
                "goBack" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: GoBack")
                    // Replies "false" without a WebView. Otherwise it navigates the underlying
                    // iWebView back one step and replies "true".
                    if (webView == null) {
                        callback.onResult("false")
                    } else {
                        webView.iWebView.goBack()
                        callback.onResult("true")
                    }
                },
                "goRoot" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GoRoot")
                    // Uses the initializer's Application context rather than the WebView's. The
                    // opener's return value is sent back as text.
                    val schemeRet = SchemeOpener.open("popRoot", context)
                    callback.onResult(schemeRet.toString())
                },
                "goAbort" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: GoAbort")
                    // Finishes the hosting Activity only when the WebView's context is an
                    // Activity. In every other case it replies "false".
                    if (webView == null) {
                        callback.onResult("false")
                    } else {
                        if (webView.context is Activity) {
                            (webView.context as Activity).finish()
                            callback.onResult("true")
                        } else {
                            callback.onResult("false")
                        }
                    }
                },
                "linkTo" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: LinkTo")
                    //handle the param in from js.
                    val jsonObject = JSONObject(param)
                    // "outlink" takes precedence over "innerLink". If neither key is present, an
                    // error string is sent and the handler returns before any link is opened.
                    val outlink = if (jsonObject.has("outlink")) {
                        jsonObject.getString("outlink")
                    } else {
                        if (jsonObject.has("innerLink")) {
                            jsonObject.getString("innerLink")
                        } else{
                            callback.onResult("error: without argument [outlink]")
                            return@JsHandler
                        }
                    }
                    AppBridge.openLink(outlink)
                    callback.onResult("true")
                },
                "hmasCommentText" to JsHandler { webView, arguments, callback ->
                    Log.d(TAG, "JSBridgeKey: LinkTo")
                    // All four keys must be present, because JSONObject.get throws JSONException
                    // for a missing key. Nothing is sent back through the callback.
                    val jsonObject = JSONObject(arguments)
                    if (webView != null && webView.context != null) {
                        AppBridge.openComment(webView.context, mapOf("commentParams" to (JsonUtils.toJson(
                            mapOf(
                                "id" to jsonObject.get("id"),
                                "title" to jsonObject.get("title"),
                                "moduleId" to jsonObject.get("moduleId"),
                                "comment_id" to jsonObject.get("comment_id")
                            )
                        ))))
                    }
                }
                ,
                "requestApi" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: RequestApi")
                    // Defaults: the url becomes "", the method "GET", and params an empty object.
                    // On success the response string is passed through, and on failure "" is sent.
                    val request = JSONObject(param)
                    val uri = if (request.has("url")) request.getString("url") else ""
                    val method = if (request.has("method")) request.getString("method") else "GET"
                    val params = if (request.has("params")) { request.getJSONObject("params") } else { JSONObject() }
                    AppBridge.requestApi(uri, method, params, {
                        callback.onResult(it)
                    }, {
                        callback.onResult("")
                    })
                },
                "getFontPath" to JsHandler { _, param, callback ->
                    Log.d(TAG, "JSBridgeKey: GetFontPath")
                    val jsonObject = JSONObject(param)
                    // Replies "" when "names" is missing or is not a JSON array.
                    if (!jsonObject.has("names") || jsonObject.get("names") !is JSONArray) {
                        return@JsHandler callback.onResult("")
                    }
                    val names = jsonObject.getJSONArray("names")
                    val fonts = JSONObject()

                    var hasFont = false
                    for (i in 0 until names.length()) {
                        val path = names.getString(i)
                        if (!AppBridge.getFontFileName(path).isBlank()) {
                            fonts.put(path, "file://" + AppBridge.getFontFilePath(AppBridge.getFontFileName(path)))
                            hasFont = true
                        }
                    }


                    // hasFont tells a result that has entries apart from the empty object "{}".
                    callback.onResult(if (hasFont) fonts.toString() else "{}")
                },
                "navigationToShare" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: RequestShare")
                    webView?.apply {
                        // Shares the full request map, including posters, with the WebView's
                        // context. By contrast, requestShareTo and shareTo use
                        // toMapWithoutPosters. The empty reply is sent as soon as the share is
                        // started.
                        val req = JsonUtils.fromJson(param, ShareRequest::class.java)
                        AppBridge.share(context, req.toMap())
                        callback.onResult("")
                    }
                },
                "requestShareTo" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: RequestShareTo")
                    webView?.apply {
                        val req = JsonUtils.fromJson(param, ShareRequest::class.java)
                        // Shares through the currently tracked Activity instead of the WebView's
                        // context. The outcome is reported back as a Chinese "share succeeded" or
                        // "share failed" text.
                        val activity = ActivityTracker.currentActivity
                        AppBridge.shareTo(activity, req.toMapWithoutPosters(),{
                            callback.onResult("分享成功")
                        },{
                            callback.onResult("分享失败")
                        })
                    }
                },
                "shareTo" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: ShareTo")
                    // Stored before the WebView check, so it is replaced even when no WebView is
                    // present.
                    shareToCallback = callback
                    webView?.apply {
                        var req: MXUShareRequest = JsonUtils.fromJson(param, MXUShareRequest::class.java)
                        // If either control field is set, this only posts LiveData events and does
                        // not share. showShareButton "1" posts true and any other value posts
                        // false. updateShareData "1" posts the whole request. With both fields
                        // null, the share sheet opens instead.
                        if (req.showShareButton != null || req.updateShareData != null) {
                            if(req.showShareButton != null) {
                                LiveDataBus.with("webShareButtonVisible",
                                    Boolean::class.java, null).postValue("1" == req.showShareButton)
                            }
                            if("1" == req.updateShareData) {
                                LiveDataBus.with("webUpdateShareData",
                                    MXUShareRequest::class.java, null).postValue(req)
                            }
                        } else {
                            // Uses the tracked current Activity, which may differ from the
                            // WebView's context.
                            val activity = ActivityTracker.currentActivity
                            AppBridge.share(activity, req.toMapWithoutPosters())
                        }
                    }
                },
                "onShareSuccess" to JsHandler { webView, param, callback ->
                    Log.d(TAG, "JSBridgeKey: ShareTo")
                    // Only stores the callback; no reply is sent at this point.
                    onShareSuccess = callback
                },
                "hmasLikes" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: HMASLike")
                    // Replies with the string form of whatever the like call reports. Without a
                    // WebView, nothing is called and no reply is sent.
                    if(webView!=null){
                        AppBridge.like(params){
                            callback.onResult(it.toString())
                        }
                    }
                },
                "hmasCancelLikes" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: HMASCancelLike")
                    // Same pattern as hmasLikes, but cancels the like.
                    if(webView!=null){
                        AppBridge.cancelLike(params){
                            callback.onResult(it.toString())
                        }
                    }
                },
                "hmasCollect" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: HMASCollect")
                    // Same pattern as hmasLikes, applied to collecting.
                    if(webView!=null){
                        AppBridge.collect(params){
                            callback.onResult(it.toString())
                        }
                    }
                },
                "hmasCancelCollect" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: HMASCancelCollect")
                    // Same pattern as hmasLikes, removing the collect.
                    if(webView!=null){
                        AppBridge.cancelCollect(params){
                            callback.onResult(it.toString())
                        }
                    }
                },
                "makeCall" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_MakeCall")
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call. Empty params, invalid JSON or a missing "tel" key do
                    // nothing, and the callback is never called.
                    if (webView != null && params.isNotEmpty()) {
                        try {
                            val paramJsonObject = JSONObject(params)
                            if (paramJsonObject.has("tel")) {
                                val uri = Uri.parse("tel:${paramJsonObject.getString("tel")}")
                                val intent =
                                    Intent(Intent.ACTION_DIAL, uri)
                                webView.context?.startActivity(intent)
                            }
                        } catch (e: JSONException) {

                        }
                    }
                },
                "goToCamera" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_GoToCamera")
                    if (webView != null) {
                        // deviceFront stays "" when params are blank, not JSON, or lack the key,
                        // because getString throws JSONException for a missing key and that
                        // exception is caught.
                        var deviceFront = ""
                        try {
                            if (!params.isBlank()) {
                                val paramJsonObject = JSONObject(params)
                                deviceFront = paramJsonObject.getString("deviceFront")
                            }
                        } catch (e: JSONException) {

                        }
                        // The photo is taken inside a GlobalScope coroutine and the path is
                        // delivered on the main thread. An empty path means no reply.
                        GlobalScope.launch {
                            val photoPath = AppBridge.takePhoto(deviceFront)
                            if (photoPath.isNotEmpty()) {
                                withContext(Dispatchers.Main) {
                                    callback.onResult(photoPath)
                                }
                            }
                        }

                    }
                },
                "chooseImage" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_ChooseImage")
                    if (webView != null) {
                        // The count defaults to 1. getInt throws for a missing or non-numeric
                        // "count", and the catch keeps the default.
                        var count = 1
                        try {
                            if (!params.isBlank()) {
                                val paramJsonObject = JSONObject(params)
                                count = paramJsonObject.getInt("count")
                            }
                        } catch (e: JSONException) {

                        }
                        GlobalScope.launch {
                            val photoPath = AppBridge.chooseImage(count)
                            if (photoPath.isNotEmpty()) {
                                withContext(Dispatchers.Main) {
                                    callback.onResult(photoPath)
                                }
                            }
                        }
                    }
                },
                "chooseVideo" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_ChooseVideo")
                    if (webView != null) {
                        // The video path is chosen in a coroutine and delivered on the main thread
                        // only when non-empty. Without a WebView nothing starts.
                        GlobalScope.launch {
                            val videoPath = AppBridge.chooseVideo()
                            if (videoPath.isNotEmpty()) {
                                withContext(Dispatchers.Main) {
                                    callback.onResult(videoPath)
                                }
                            }
                        }

                    }
                },
                "startRecord" to JsHandler {webView,params,callback ->
                    Log.d(TAG, "JSBridgeKey: StartRecord")
                    // Recording needs a tracked current Activity. With none, nothing starts and no
                    // reply is sent.
                    ActivityTracker.currentActivity?.apply {
                        AppBridge.startRecord(this){
                            callback.onResult(it)
                        }
                    }
                },
                "stopRecord" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: StopRecord")
                    // stopRecord does not take the Activity, but it still runs only while one is
                    // tracked.
                    ActivityTracker.currentActivity?.apply {
                        AppBridge.stopRecord{
                            callback.onResult(it)
                        }
                    }
                },
                "hideTopView" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: HideTopView")
                    // Only "isShow" equal to "1" sets hideTopView to true. The bundle carries the
                    // WebView's hashCode, or 0 without one. Invalid JSON or a missing key posts
                    // nothing.
                    try {
                        val jsonObject = JSONObject(params)
                        if (jsonObject.has("isShow")) {
                            val isShow = jsonObject.getString("isShow")
                            val bundle = Bundle()
                            bundle.putBoolean("hideTopView", isShow == "1")
                            bundle.putInt("webViewHashCode", webView?.hashCode() ?: 0)
                            LiveDataBus.with("webTopNavigationVisible", Bundle::class.java, null).postValue(bundle)
                        }
                    } catch (e: Exception) {

                    }

                },
                "previewImage" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: PreviewImage")
                    // Builds [{"url":...}] from the non-blank entries of "urls". Example:
                    // ["a","","b"] gives [{"url":"a"},{"url":"b"}].
                    val imgs = JSONArray()
                    try {
                        val jo = JSONObject(params)
                        val urls = jo.optJSONArray("urls")
                        if (urls != null) {
                            for (i in 0 until urls.length()) {
                                if (!urls.optString(i).isBlank()) {
                                    val img = JSONObject()
                                    img.put("url", urls.optString(i))
                                    imgs.put(img)
                                }
                            }
                        }
                        // getInt throws when "index" is missing, and the catch then skips opening
                        // the browser even if urls were given.
                        val index = jo.getInt("index")
                        // The browser opens only when at least one URL was kept. The image array
                        // is URL-encoded into the scheme's query.
                        if (imgs.length() > 0) {
                            SchemeOpener.open(
                                "hmas://tuji/f_photo_browser?index=$index&images=${Uri.encode(imgs.toString())}",
                                context
                            )
                        }
                    } catch (e: JSONException) {

                    }

                },
                "scanQRCode" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_ScanQRCode")
                    // disableGoResult defaults to true, both when "disableGoResult" is absent and
                    // when params are not JSON.
                    var disableGoResult = true
                    try {
                        val jo = JSONObject(params)
                        disableGoResult = parseBoolean(jo.opt("disableGoResult") ?: true)
                    } catch (e: JSONException) {
                    }
                    try {
                        // The scan result is wrapped as JSON. Example: "abc" gives
                        // {"scanSuccess":"1","resultStr":"abc"}, and an empty result gives
                        // scanSuccess "0". ScanCallbackHolder is cleared after each reply.
                        AppBridge.scanQRCode(disableGoResult) {
                            val jo = JSONObject()
                            jo.put("scanSuccess", if (it.isEmpty()) "0" else "1")
                            jo.put("resultStr", it)
                            callback.onResult(jo.toString())
                            ScanCallbackHolder.set(null)
                        }
                    } catch (e: JSONException) {
                    }
                },
                "sendHMASStatisticsData" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_SendHMASStatisticsData")
                    // Forwards the raw parameter string with the Application context. No reply is
                    // sent.
                    StatisticsDispatcher.dispatch(context, params)
                },
                "unifyPay" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_UnifyPay")
                    try {
                        // The millisecond timestamp serves both as the LiveData key and as the
                        // PayRequest id. The observer is attached to the current Activity before
                        // pay starts, so a result posted under that key reaches the callback while
                        // that Activity is alive.
                        val time = System.currentTimeMillis().toString()
                        ActivityTracker.currentActivity?.apply {
                            LiveDataBus.get(time, JSONObject::class.java, false).observe(this as LifecycleOwner){
                                it?.apply {
                                    Log.d(TAG, it.toString())
                                    callback.onResult(it.toString())
                                }
                            }
                        }
                        // Without a tracked Activity, the payment still starts, but no observer is
                        // attached to relay its result.
                        val requestObj = PayRequest(time, params)
                        PayManager.pay("unify", requestObj)
                    } catch (e: JSONException) {

                    }
                },
                "appCommonPay" to JsHandler { _, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_APP_COMMON_PAY")
                    // The result from the payment call is passed straight back to the page.
                    AppBridge.appCommonPay(params) {
                        callback.onResult(it)
                    }
                },
                "sendHMASStatisticsData" to JsHandler { _, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_SendHMASStatisticsData")
                    StatisticsDispatcher.dispatch(context, params)
                },
                "playVoice" to JsHandler { _, params, _ ->
                    Log.d(TAG, "JSBridgeKey: JS_PlayVoice")
                    // The player is initialized lazily. Each call replaces the playlist with one
                    // Audio whose id is the current time, then plays index 0. When the listener
                    // reports state 5, the player is released. Params without "url" do nothing.
                    try {
                        val jo = JSONObject(params)
                        Log.d(TAG, "JSBridgeKey: JS_PlayVoice---->$jo")
                        if (jo.has("url")) {
                            val url = jo.optString("url")
                            if (!AudioPlayerManager.isInitialized()) {
                                AudioPlayerManager.init(context)
                            }
                            val audio = Audio()
                            val uId = System.currentTimeMillis().toString()
                            audio.url = url
                            audio.id = uId
                            AudioPlayerManager.getPlayer().setPlaylist(uId, listOf(audio))
                            AudioPlayerManager.getPlayer().play(0)
                            AudioPlayerManager.getPlayer().setOnStateChangedListener {
                                if (it == 5) {
                                    AudioPlayerManager.getPlayer().release()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    }
                },
                "pauseVoice" to JsHandler { _, params, _ ->
                    Log.d(TAG, "JSBridgeKey: JS_PauseVoice")
                    // Params are parsed only for logging, but invalid JSON throws before pause is
                    // reached, so the pause is then skipped.
                    try {
                        val jo = JSONObject(params)
                        Log.d(TAG, "JSBridgeKey: JS_PauseVoice----->$jo")
                        if (!AudioPlayerManager.isInitialized()) {
                            AudioPlayerManager.init(context)
                        }
                        AudioPlayerManager.getPlayer().pause()
                    } catch (e: JSONException) {
                    }
                },
                "saveImage" to JsHandler { _, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_SaveImage")
                    // Without storage permission, it asks for it first. When granted, the image is
                    // saved in a coroutine; when denied, {"success":"0"} is sent. With permission
                    // already held, it saves at once on the calling thread.
                    val activity = ActivityTracker.currentActivity
                    if (!PermissionHelper.hasPermissions(activity, PermissionHelper.storagePermissions())) {
                        PermissionRequester.request(
                            ActivityTracker.currentActivity, PermissionHelper.storagePermissions(),
                            object : PermissionRequester.Listener {
                                override fun onGranted() {
                                    // The save runs off the permission callback inside a
                                    // GlobalScope coroutine. Its boolean result becomes "1" or "0"
                                    // in the reply.
                                    GlobalScope.launch {
                                        AppBridge.saveImage(params, context) {
                                            if (it) {
                                                callback.onResult("""{"success":"1"}""")
                                            } else {
                                                callback.onResult("""{"success":"0"}""")
                                            }
                                        }
                                    }
                                }

                                // A refused permission is reported the same way as a failed save.
                                override fun onDenied() {
                                    callback.onResult("""{"success":"0"}""")
                                }
                            }
                        )
                    } else {
                        // Same reply format as the granted path: {"success":"1"} or
                        // {"success":"0"}.
                        AppBridge.saveImage(params, context) {
                            if (it) {
                                callback.onResult("""{"success":"1"}""")
                            } else {
                                callback.onResult("""{"success":"0"}""")
                            }
                        }
                    }
                },
                "realNameAction" to JsHandler { _, params, _ ->
                    Log.d(TAG, "JSBridgeKey: JS_realNameAction----->$params")
                    // Copies the stored user info JSON and, when a non-empty "token" is given,
                    // sets dh_access_token on the copy before writing it back. With no stored user
                    // info, nothing is written. Stored info that is not valid JSON throws, the
                    // exception is caught, and nothing is written.
                    try {
                        val jo = JSONObject(params)
                        var userInfo = AppBridge.getUserInfo()
                        var newUserInfo = JSONObject()
                        if (userInfo.isNullOrEmpty().not()) {
                            newUserInfo = JSONObject(userInfo!!)
                            val token = jo.optString("token")
                            if(!token.isNullOrEmpty()){
                                newUserInfo.put("dh_access_token",token)
                            }
                            AppBridge.updateUserInfo(newUserInfo.toString())
                        }
                    } catch (e: JSONException) {
                    }
                },
                "longPressImage" to JsHandler { webView, params, callback ->
                    Log.d(TAG, "JSBridgeKey: JS_LONG_PRESS_IMAGE----->$params")
                    // The script reads the page property instead of calling it. evaluateJavascript
                    // returns the value as JSON text, so a string arrives quoted and an undefined
                    // value arrives as "null", which still passes the empty check.
                    webView?.evaluateJavascript("window.getBase64ImageString") { base64 ->
                        if (base64.isNotEmpty()) {
                            Log.d(TAG, "JavaScript returned: $base64")
                            // Removes every double quote, which strips the JSON quotes around the
                            // string value.
                            val imageStr = Regex("\"").replace(base64,"")
                            try {
                                val activity = ActivityTracker.currentActivity
                                // The dialog and its coroutines need an Activity that is a
                                // LifecycleOwner. With any other Activity, or with none, nothing
                                // is shown.
                                if (activity is LifecycleOwner) {
                                    // Both vars are captured by the option lambda before they are
                                    // assigned. The lambda reads them only when tapped, by which
                                    // time the dialog exists and the bitmap may have been decoded.
                                    var dialog: Dialog? = null
                                    var bitmap: Bitmap? = null
                                    val items = mutableListOf(
                                        DialogOption(
                                            activity.getString(com.zenbefen.android.lib_base.R.string.hmas_save_to_album),
                                            {
                                                Log.d(TAG, "保存到相册")
                                                dialog?.dismiss()
                                                activity.lifecycleScope.launch(Dispatchers.IO) {
                                                    // Reuses the bitmap already decoded in the
                                                    // background if it is ready, and otherwise decodes
                                                    // the string again. A failed decode saves nothing.
                                                    val b = bitmap ?: decodeBase64Bitmap(imageStr)
                                                    b?.apply { ImageUtils.saveToAlbum(context, b, false) {} }
                                                }
                                            }
                                        )
                                    )
                                    // One option saves to the album, and the second string is the
                                    // cancel label.
                                    dialog = OptionsDialog(
                                        activity,
                                        items,
                                        activity.getString(com.zenbefen.android.lib_base.R.string.hmas_cancel)
                                    )
                                    dialog.show()
                                    // The window's gravity is set after show, which places the
                                    // dialog at the bottom of the screen.
                                    dialog.window?.setGravity(Gravity.BOTTOM)
                                    // Decoding starts as soon as the dialog appears. The result is
                                    // also handed to processBitmap, in parallel with any choice
                                    // the user makes.
                                    activity.lifecycleScope.launch(Dispatchers.IO) {
                                        bitmap = decodeBase64Bitmap(imageStr)
                                        bitmap?.apply { AppBridge.processBitmap(this) {} }
                                    }
                                }
                            } catch (e: Exception) {

                            }
                        }

                    }
                },
            )
        )

        // App Startup keeps this returned instance as the initializer's result.
        return webViewComponent
    }

    /**
     * Makes App Startup run ConfigCenterInitializer before this one.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(ConfigCenterInitializer::class.java)
    }

    /**
     * Turns the stored user info into the bridge reply. null stays null, an empty string becomes
     * "{}", and anything else is inserted unquoted. Example: {"id":1} gives {"userInfo":{"id":1}}.
     */
    private fun getUserInfoResult(): String? {
        val userInfo = AppBridge.getUserInfo()
        return when {
            userInfo == null -> {
                null
            }
            userInfo.isEmpty() -> {
                "{}"
            }
            else -> {
                "{\"userInfo\":$userInfo}"
            }
        }
    }

    /**
     * Replies with the user info at once, unless "needlogin" is "1" and there is no access token.
     * In that case it starts login and waits for the login status to become true. That branch
     * requires a WebView whose context is a LifecycleOwner, because the cast fails otherwise.
     */
    private fun getHMASUserInfo(webView: HogeWebView?, arguments: String?, callback: JsCallback) {
        //去登陆
        var needLogin = false
        // Null or invalid arguments fall back to an empty object, which means no login is
        // required.
        val params = try {
            JSONObject(arguments)
        } catch (e: Exception) {
            Log.d(TAG, "JSBridgeKey: GetHMASUserInfo $arguments")
            JSONObject()
        }
        if (params.has("needlogin") && params.getString("needlogin") == "1") {
            needLogin = true
        }
        if (needLogin) {
            if (AppBridge.getAccessToken().isEmpty()) {
                AppBridge.goLogin()
                LaunchConfigManager.getLoginStatus().observe(webView?.context as LifecycleOwner, object : Observer<Boolean?> {
                    override fun onChanged(t: Boolean?) {
                        // null and false are ignored, so the observer stays attached and the reply
                        // waits until a later true.
                        if (t == null) return
                        // Replies once and then removes itself, so later status changes send
                        // nothing further.
                        if (t) {
                            callback.onResult(getUserInfoResult())
                            LaunchConfigManager.getLoginStatus().removeObserver(this)
                        }
                    }
                })
                // Returns early so the immediate reply below is not sent while login is pending.
                return
            }
        }
        // Reached when no login is needed or a token already exists.
        callback.onResult(getUserInfoResult())
    }
}
