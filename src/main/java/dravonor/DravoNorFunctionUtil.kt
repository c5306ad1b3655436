/*
 * Turns a method name plus a JSON argument string into a call on AppBridge, stored preferences or
 * the API config, and sends the result back through a HooAidlCallback. dispatchExpandMethod either
 * handles the call in this process through dispatchMethod or, once canCallDirectly is false,
 * forwards it over AIDL to a bound service. While that service is still connecting, forwarded
 * calls wait in pendingCalls, and onServiceConnected runs them in the order they arrived. The AIDL
 * interface, the single ServiceConnection, the queue and the flag are shared state held in this
 * object. createShortcut is a separate entry point that builds a launcher shortcut on an IO
 * thread.
 */
package dravonor

import aidl.AidlManager
import app.floating.ActivityTracker
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import bridge.AppBridge
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbefen.android.lib_architecture.base.ShortcutRouteActivity
import com.zenbefen.android.lib_architecture.framework.ApiConfigManager
import com.zenbefen.android.lib_architecture.framework.HooAidlCallback
import com.zenbefen.android.lib_architecture.framework.HooAidlInterface
import com.zenbefen.android.lib_architecture.interfaces.IHooExpandMethod
import com.zenbefen.android.lib_architecture.model.ShareRequest
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.hoosdk.framework.HooSDK
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Log
import org.json.JSONException
import app.stats.StatisticsDispatcher
import storage.PrefsStorage
import json.JsonUtils
import com.blankj.utilcode.util.StringUtils
import utils.ShortcutHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

object DravoNorFunctionUtil : IHooExpandMethod {
    /**
     * Starts true. Only bindHostService sets it to false, and nothing shown sets it back, so once a
     * bind starts, every later call is forwarded.
     */
    var canCallDirectly = true
    /**
     * Entry point for both modes: the same name, arguments and callback are either handled here or
     * passed unchanged to the remote interface.
     */
    override fun dispatchExpandMethod(
        methodName: String,
        arguments: String,
        callback: HooAidlCallback
    ) {
        if (canCallDirectly) {
            dispatchMethod(methodName, arguments, callback)
        } else {
            runWithService {
                // The safe call matters because onServiceDisconnected sets aidlInterface back to
                // null, and a queued block may run only after a later reconnect.
                aidlInterface?.callHooExpandMethod(methodName, arguments, callback)
            }
        }
    }

    private var aidlInterface: HooAidlInterface? = null

    // The one binding to the host service, and the calls waiting for it to connect
    private var serviceConnection: ServiceConnection? = null
    /**
     * Holds blocks in arrival order; bindHostService adds to it and onServiceConnected empties it.
     */
    private val pendingCalls = ArrayList<() -> Unit>()

    // Binds to the host service first when no interface is available yet
    private fun runWithService(block: () -> Unit) {
        if (aidlInterface == null) {
            bindHostService(block)
        } else {
            block()
        }
    }

    /**
     * Emits a single Unit on Schedulers.io() so that task runs off the calling thread. onError is
     * empty.
     */
    private fun runOnIoThread(task: () -> Unit) {
        Observable.create { emitter: ObservableEmitter<Unit> ->
            emitter.onNext(Unit)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Observer<Unit> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onNext(t: Unit) {
                   task()
                }
                override fun onError(e: Throwable) {
                }
                override fun onComplete() {
                }
            })
    }

    /**
     * The activity is handed to ShortcutHelper, while the shortcut intent is built on the
     * application context; the work runs on an IO thread, so this returns at once.
     */
    fun createShortcut(activity: Activity, jsonStr: String?) {
        Log.d("DravoNorFunctionUtil", "createShortCut")
        // A null or empty string returns before any thread work is scheduled, which is why the
        // later non-null assertion cannot fail.
        if (TextUtils.isEmpty(jsonStr)) {
            return
        }
        runOnIoThread {
            try {
                val jsonObject = org.json.JSONObject(jsonStr!!)
                // A missing key gives an empty string rather than an error, so {"name":"A"} yields
                // a shortcut labelled A with an empty icon URL and link.
                val iconUrl = if (jsonObject.has("iconUrl")) jsonObject.getString("iconUrl") else ""
                val labelName = if (jsonObject.has("name")) jsonObject.getString("name") else ""
                val linkUrl = if (jsonObject.has("outLink_android")) jsonObject.getString("outLink_android") else ""
                val context = BaseApplication.getInstance()
                val shortcutIntent = Intent(context, ShortcutRouteActivity::class.java)
                shortcutIntent.action = "android.intent.action.VIEW"
                shortcutIntent.putExtra("duplicate", false)
                shortcutIntent.putExtra("isShortcut", true)
                shortcutIntent.putExtra("outlink", linkUrl)
                ShortcutHelper.create(activity, labelName, iconUrl, linkUrl, shortcutIntent)
            } catch (ignored: JSONException) {
            }
        }
    }

    /**
     * A method name with no matching branch does nothing, and its callback is never invoked; the
     * caller must not wait for a reply to such a name.
     */
    private fun dispatchMethod(methodName: String, arguments: String, callback: HooAidlCallback) {
        // The arguments are parsed once with fastjson, and the same object is passed to every
        // handler that needs it.
        val jsonObject = JSON.parseObject(arguments)
        when (methodName) {
            "exitUniApp" -> exitUniApp()
            "goLogin" -> goLogin()
            "navigateTo" -> navigateTo(jsonObject)
            "requestShareTo" -> requestShareTo(jsonObject, callback)
            "navigationToShare" -> navigationToShare(jsonObject)
            "updateUserInfo" -> updateUserInfo(jsonObject, callback)
            "getAppLocationInfoCallback" -> getAppLocationInfoCallback(callback)
            "hmasStateManage" -> stateManage(jsonObject, callback)
            "getUserInfo" -> getUserInfo(jsonObject, callback)
            "getRequestHeader" -> getRequestHeader(callback)
            "getFontPath" -> getFontPath(jsonObject, callback)
            "hmasLikes" -> likes(jsonObject, callback)
            "hmasCancelLikes" -> cancelLikes(jsonObject, callback)
            "hmasCollect" -> collect(jsonObject, callback)
            "hmasCancelCollect" -> cancelCollect(jsonObject, callback)
            "getMobile" -> getMobile(callback)
            "hmasMakeCall" -> makeCall(jsonObject)
            "getAppSystemInfo" -> getAppSystemInfo(callback)
            "sendHMASStatisticsData" -> sendHMASStatisticsData(jsonObject)
        }
    }

    /**
     * The empty string that is returned is ignored by dispatchMethod.
     */
    fun exitUniApp(): String {
        Log.d("DravoNorFunctionUtil", "exitUniApp")
        HooSDK.getInstance().close()
        return ""
    }

    fun goLogin(): String {
        AppBridge.goLogin()
        return ""
    }

    fun navigateTo(jsonObject: JSONObject) {
        Log.d("DravoNorFunctionUtil", "navigateTo")
        if (jsonObject.containsKey("uri")) {
            // The value is cast to String, so a "uri" holding a number or an object throws
            // ClassCastException instead of being converted.
            AppBridge.openLink(jsonObject.get("uri") as String)
        }
    }

    fun requestShareTo(jsonObject: JSONObject, callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "navigateTo")
        // The fastjson object is serialized and read back into a ShareRequest, so only fields that
        // ShareRequest declares survive.
        val share = JsonUtils.fromJson(jsonObject.toJSONString(), ShareRequest::class.java)
        val activity = ActivityTracker.currentActivity
        // The two lambdas report the outcome: the first sends the localized success text and the
        // second sends the failure text to the same callback.
        AppBridge.shareTo(activity, share.toMapWithoutPosters(),
            { callback.callback(StringUtils.getString(R.string.hmas_share_success)) })
        { callback.callback(StringUtils.getString(R.string.hmas_share_failure)) }
    }

    fun navigationToShare(jsonObject: JSONObject) {
        Log.d("DravoNorFunctionUtil", "navigationToShare")
        val share = JsonUtils.fromJson(jsonObject.toJSONString(), ShareRequest::class.java)
        val activity = ActivityTracker.currentActivity
        // Unlike requestShareTo, this uses the full map and takes no callback, so the caller gets
        // no reply.
        AppBridge.share(activity, share.toMap())
    }

    //更新用户信息
    fun updateUserInfo(jsonObject: JSONObject?, callback: HooAidlCallback) {
        // A null argument object is sent as "{}", and the bridge's result is passed back through
        // toString.
        AppBridge.updateUserInfo(jsonObject?.toJSONString() ?: "{}") {
            Log.d("DravoNorFunctionUtil", "Kai------->$it")
            callback.callback(it.toString())
        }
    }

    fun getAppLocationInfoCallback(callback: HooAidlCallback) {
        // The lookup runs in a GlobalScope coroutine, so the callback fires later on that
        // coroutine, not on the dispatching thread.
        GlobalScope.launch {
            val json = AppBridge.getLocation()
            Log.d("DravoNorFunctionUtil", "getAppLocationInfoCallback:$json")
            callback.callback(json)
        }
    }

    private fun stateManage(jsonObject: JSONObject, callback: HooAidlCallback) {
        val methodName = JsonUtils.getString(jsonObject.toJSONString(), "methodName")
        val arguments = if (jsonObject.containsKey("arguments")) jsonObject.getJSONObject("arguments") else JSONObject()
        // A missing "subscribeID" becomes an empty string, which is then used as the id for update
        // and findIndexById.
        var subscribeId = arguments.getString("subscribeID") ?: ""
        var result = ""
        ApiConfigManager.getConfig()?.apply {
            // For example, the user id "123456789012" gives substring(2, 12), which is
            // "3456789012"; an id of 10 characters or fewer is kept whole.
            var userId = AppBridge.getUserId()
            // The label is the last (up to) 10 characters of the user id
            userId = if (userId.isNotEmpty()) userId.substring(maxOf(0, userId.length - 10), userId.length) else ""
            label = userId
            when (methodName) {
                "getIsSubscribedArray" -> result = getCacheKey()
                "setSubscribe" -> {
                    var subscribe = arguments.getString("isSubscribed")
                    // A missing "isSubscribed" becomes 0, but a value that is not numeric makes
                    // toInt throw NumberFormatException.
                    val isSubscribed = subscribe?.toInt() ?:0
                    ApiConfigManager.getConfig()?.update(subscribeId, isSubscribed)
                    Log.d("DravoNorFunctionUtil", "保存订阅状态 $subscribeId $isSubscribed")
                }
                "getIsSubscribed" -> {
                    findIndexById(subscribeId)
                    // The index is wrapped in quotes, so the reply is a string field such as
                    // {"isSubscribed":"1"}.
                    result = "{\"isSubscribed\":\"${findIndexById(subscribeId)}\"}"
                }
                "reloadAllStorage" -> refresh()
            }
        }
        // The callback is always invoked once here; if getConfig returns null, or the branch sets
        // no result, the reply is an empty string.
        callback.callback(result)
    }

    fun getUserInfo(jsonObject: JSONObject, callback: HooAidlCallback) {
        try {
            Log.d("DravoNorFunctionUtil", "getUserInfo")
            // needlogin keeps whatever JSON type it arrived as, so it is checked as a String and
            // as an Int further down.
            val needLogin = if (jsonObject.containsKey("needlogin")) jsonObject["needlogin"] else null
            var userInfo: String? = AppBridge.getUserInfo()
            if (!userInfo.isNullOrEmpty()) {
                val userJson = org.json.JSONObject(userInfo)
                // Stored info counts as a logged-in user only when it parses and has a non-empty
                // "id"; otherwise the code falls through to the needlogin check.
                if (userJson.has("id") && userJson.optString("id")?.isNotEmpty() == true) {
                    callback.callback(userInfo)
                    return
                }
            }
            // The && checks bind tighter than ||, so "1" or 1 starts login and sends no reply,
            // while "0", null or any other value answers "{}".
            if (needLogin is String && needLogin == "1" || needLogin is Int && needLogin == 1) {
                AppBridge.goLogin()
            } else {
                callback.callback("{}")
            }
        } catch (e: Exception) {
            callback.callback("{}")
        }
    }

    fun getRequestHeader(callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "getRequestHeader")
        callback.callback(AppBridge.getRequestHeader())
    }

    fun getFontPath(jsonObject: JSONObject, callback: HooAidlCallback) {
        if (jsonObject.containsKey("names")) {
            val jsonArray = jsonObject.getJSONArray("names")
            val fonts = mutableMapOf<String, String>()
            // Entries that are not strings are skipped, and a repeated name overwrites its earlier
            // entry; ["a","a",3] gives a map with the single key "a".
            jsonArray.forEach {
                if (it is String) {
                    // Each requested name is resolved in two steps, first to a file name and then
                    // to a file path, and the path is stored under the name that was asked for.
                    val fontPath = AppBridge.getFontFileName(it)
                    val srcPath = AppBridge.getFontFilePath(fontPath)
                    fonts[it] = srcPath
                }
            }
            callback.callback(JsonUtils.toJson(fonts))
        } else {
            callback.callback("{}")
        }
    }

    private fun likes(jsonObject: JSONObject, callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "hmasLikes")
        // The whole argument object goes to the bridge as JSON text, and its result comes back as
        // a string; cancelLikes, collect and cancelCollect follow the same pattern.
        AppBridge.like(jsonObject.toJSONString()) {
            callback.callback(it.toString())
        }
    }

    private fun cancelLikes(jsonObject: JSONObject, callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "hmasCancelLikes")
        AppBridge.cancelLike(jsonObject.toJSONString()) {
            callback.callback(it.toString())
        }
    }

    private fun collect(jsonObject: JSONObject, callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "hmasCollect")
        AppBridge.collect(jsonObject.toJSONString()) {
            callback.callback(it.toString())
        }
    }

    private fun cancelCollect(jsonObject: JSONObject, callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "hmasCancelCollect")
        AppBridge.cancelCollect(jsonObject.toJSONString()) {
            callback.callback(it.toString())
        }
    }

    //获取手机号
    fun getMobile(callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "getMobile")
        var user = ""
        val userInfo = PrefsStorage.getString("flutter.hmas_userInfo")
        // With no stored user info the reply is an empty string, and a stored object without
        // "member_mobile" also gives an empty string.
        if (userInfo != null && userInfo.isNotEmpty()) {
            user = JSON.parseObject(userInfo).getString("member_mobile") ?: ""
        }
        callback.callback(user)
    }

    private fun makeCall(jsonObject: JSONObject) {
        val activity = ActivityTracker.currentActivity
        val phone = jsonObject.getString("tel")
        AppBridge.makeCall(activity, phone)
    }

    //获取手机信息
    private fun getAppSystemInfo(callback: HooAidlCallback) {
        Log.d("DravoNorFunctionUtil", "getAppSystemInfo")
        callback.callback(AppBridge.getDeviceInfo())
    }

    private fun sendHMASStatisticsData(jsonObject: JSONObject) {
        val activity = ActivityTracker.currentActivity
        // With no current activity the event is dropped and nothing is reported.
        activity?.let { StatisticsDispatcher.dispatch(it, jsonObject.toString()) }
    }

    private fun bindHostService(callback: () -> Unit) {
        // The block is queued before the early return, so a call made while a bind is already
        // pending still runs when the connection comes up.
        pendingCalls.add(callback)
        if (serviceConnection != null) return
        AidlManager.setBinding(false)
        // From here on dispatchExpandMethod forwards every call over AIDL, even after a
        // disconnect.
        canCallDirectly = false
        val intent = Intent()
        intent.setPackage("com.example.hostapp")
        intent.action = "com.android.example.action.HooService"
        val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                AidlManager.setInterface(HooAidlInterface.Stub.asInterface(service))
                aidlInterface = HooAidlInterface.Stub.asInterface(service)
                // The queue is copied and cleared before the blocks run, so a block that queues
                // more work cannot change the list while it is being iterated; since aidlInterface
                // is set first, such blocks run at once anyway.
                pendingCalls.toList().also { pendingCalls.clear() }.forEach { it() }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                AidlManager.setInterface(null)
                // The local interface ends up null after a disconnect; the binding stays, and the next
                // forwarded calls wait until it connects again. canCallDirectly stays false.
                aidlInterface = HooAidlInterface.Stub.asInterface(null)
                aidlInterface = null

            }
        }
        // The field is set before bindService, so calls that arrive while the bind is pending see
        // it and only queue their block.
        this.serviceConnection = serviceConnection
        BaseApplication.getInstance().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
}
