package com.zenbefen.android.lib_architecture.startup

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenbefen.android.lib_architecture.framework.AppAdResultHandler
import com.zenbefen.android.lib_architecture.framework.CachedConfigObserver
import com.zenbefen.android.lib_architecture.framework.ConfigCenterMapObserver
import com.zenbefen.android.lib_architecture.framework.DownloadFileMapper
import com.zenbefen.android.lib_architecture.framework.DynamicConfigParser
import com.zenbefen.android.lib_architecture.framework.HomeAdErrorHandler
import com.zenbefen.android.lib_architecture.framework.LaunchAdErrorHandler
import com.zenbefen.android.lib_architecture.framework.LaunchAdLoadHandler
import com.zenbefen.android.lib_architecture.framework.LaunchConfigManager
import com.zenbefen.android.lib_architecture.framework.ThemeConfigObserver
import com.zenbefen.android.lib_architecture.framework.ThemeDirObserver
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer
import datasource.ResultObserver
import download.DownloadType
import fd.ModuleRegistry
import http.HttpManager
import json.JsonUtils
import logging.Log
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import request.DownloadTask
import request.RequestModel
import java.io.File

/**
 * Loads the config center once consent is given: the config maps (or, when that fails, the
 * cached copy), the dynamic config, the launch ads, the in-app ad, the theme's folder and then the
 * theme (in force once the file it names is fetched), each handed on the main thread to its
 * handler in the framework package.
 */
class ConfigCenterInitializer : BaseInitializer() {

    override fun preInitialize(context: Context) {
        ModuleRegistry.register(ConfigCenterInitializer())
    }

    override fun initializeInternal(context: Context) {
        val base = System.getProperty(URL_PROPERTY, DEFAULT_URL)!!
        fetch(base + "config", { deliver(ConfigCenterMapObserver, toMap(it)) }) { e ->
            ConfigCenterMapObserver.onError(e)
            LaunchConfigManager.readCache(LaunchConfigManager.CONFIG_CACHE_KEY)?.let {
                deliver(CachedConfigObserver, toMap(it))
            }
        }
        fetch(base + "dynamic", DynamicConfigParser) { Log.w(TAG, "dynamic config failed: ${it.message}") }
        fetch(base + "launch", LaunchAdLoadHandler, LaunchAdErrorHandler)
        fetch(base + "ad", AppAdResultHandler, HomeAdErrorHandler)
        // the theme's file is fetched into the theme's folder, so the folder comes first
        val theme = {
            fetch(base + "theme", { text -> fetchThemeFile(base, text) { deliver(ThemeConfigObserver, text) } }, ThemeConfigObserver::onError)
        }
        fetch(base + "theme/dir", { deliver(ThemeDirObserver, it); theme() }) { ThemeDirObserver.onError(it); theme() }
    }

    override fun needUserPrivacy(): Boolean = true

    override fun onlyInitializeInMainProcess(): Boolean = true

    private fun <T> deliver(observer: ResultObserver<T>, value: T) {
        observer.onSubscribe()
        observer.onNext(value)
        observer.onComplete()
    }

    /**
     * Runs [inForce] once the animation file that [theme] names is in the theme cache's image folder,
     * fetched from the same path under the config center [base] (at once when it names none).
     */
    private fun fetchThemeFile(base: String, theme: String, inForce: () -> Unit) {
        val name = JsonUtils.fromJson(theme, ThemeConfigModel::class.java)?.animation?.mainPage
        if (name.isNullOrEmpty()) return inForce()
        val dir = LaunchConfigManager.getThemeCachePath() + File.separator + "image"
        val path = File(dir, name).relativeTo(BaseApplication.getInstance().cacheDir).invariantSeparatorsPath
        HttpManager.download(RequestModel(base + path, download = true), DownloadTask(File::class.java,
            DownloadFileMapper(dir, name), object : ResultObserver<File> {
                override fun onSubscribe() {}
                override fun onNext(t: File) = inForce()
                override fun onError(e: Throwable) = Log.w(TAG, "theme not taken, its file $path failed: ${e.message}")
                override fun onComplete() {}
            }, dir, name), DownloadType.Network)
    }

    /** The config maps: each value is kept as JSON text. */
    private fun toMap(json: String): Map<String, String> {
        val obj = JSONObject(json)
        return obj.keys().asSequence().associateWith { obj.get(it).toString() }
    }

    companion object {
        private const val TAG = "ConfigCenter"

        /** The system property that points the config center elsewhere (e.g. a local server). */
        const val URL_PROPERTY = "configcenter.url"
        const val DEFAULT_URL = "https://configcenter.example/"

        /** GETs [url] off the main thread and hands the text or the failure to the main thread. */
        private fun fetch(url: String, onResult: (String) -> Unit, onError: (Throwable) -> Unit) {
            HttpManager.intance.create(ConfigCenterService::class.java).get(url)
                .enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        val body = response.body()
                        Handler(Looper.getMainLooper()).post {
                            if (response.isSuccessful && body != null) onResult(body) else onError(HttpException(response))
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        Handler(Looper.getMainLooper()).post { onError(t) }
                    }
                })
        }
    }
}
