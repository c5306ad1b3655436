package com.zenbefen.android.lib_architecture.framework

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cache.CacheEntry
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_architecture.model.MainJson
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_architecture.startup.ConfigCenterService
import com.zenbefen.android.lib_base.base.BaseApplication
import datasource.CacheManager
import datasource.Mapper
import http.HttpManager
import io.reactivex.rxjava3.subjects.BehaviorSubject
import json.JsonUtils
import logging.Log
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * What the config center delivered, one source per datum whatever name its readers use: the
 * config maps, the dynamic config, the theme, the launch ads (downloaded to the ad folder) and the
 * in-app ad, plus the refresh event and the login status.
 */
object LaunchConfigManager {

    const val CONFIG_CACHE_KEY = "CONFIG_CENTER"

    /** Emits true each time config maps arrive (live or cached). */
    val hasConfig: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    var configs: Map<String, String> = emptyMap()
        private set

    private val advertisement = MutableLiveData<AdvertisementBean?>()
    private val refreshEvent = MutableLiveData<Boolean>()
    private val loginStatus = MutableLiveData<Boolean?>()
    private var dynamicConfig: DynamicConfigModel? = null
    private var themeConfig: ThemeConfigModel? = null
    private var themeDir = ""

    @Volatile
    private var launchAds: List<Launch> = emptyList()

    /** The folder of the downloaded launch and home ads. */
    val baseUrl: String
        get() = File(BaseApplication.getInstance().cacheDir, "ad").path

    fun cachePath(): String = baseUrl

    fun getAdCacheDir(): String = baseUrl

    fun getThemeCachePath(): String =
        File(File(BaseApplication.getInstance().cacheDir, "theme"), themeDir).path

    /** The file name an ad at [url] is kept under in the ad folder. */
    fun formatUrl(url: String): String = url.substringBefore('?').substringAfterLast('/')

    fun onConfigMapReceived(map: Map<String, String>) {
        configs = map
        CacheManager.put(CacheEntry(CONFIG_CACHE_KEY, JsonUtils.toJson(map)))
        hasConfig.onNext(true)
    }

    fun getJsonConfigs(): Map<String, Any?> = configs

    fun mainJson(): MainJson? = JsonUtils.fromJson(configs["main"], MainJson::class.java)

    fun getMainJson(): MainJson? = mainJson()

    fun readCache(key: String): String? = CacheManager.get(key)?.content

    fun adResultLiveData(): MutableLiveData<AdvertisementBean?> = advertisement

    fun advertisementLiveData(): LiveData<AdvertisementBean?> = advertisement

    fun getAdvertisement(): LiveData<AdvertisementBean?> = advertisement

    fun applyDynamicConfig(model: DynamicConfigModel?) {
        dynamicConfig = model
    }

    /** A dynamic-config value of [type], or [default] when it is absent or of another type. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getConfig(key: String, type: Class<T>, default: T): T {
        val value = dynamicConfig?.get(key)
        return if ((type as Class<*>).kotlin.javaObjectType.isInstance(value)) value as T else default
    }

    /** The theme config as text. */
    fun onConfigValue(value: String) {
        themeConfig = JsonUtils.fromJson(value, ThemeConfigModel::class.java)
    }

    fun getThemeConfig(): ThemeConfigModel? = themeConfig

    /** The theme's folder under the theme cache. */
    fun onTrimmedConfig(dir: String) {
        themeDir = dir
    }

    fun notifyConfigChanged() {
        refreshEvent.value = true
    }

    fun getRefreshEvent(): LiveData<Boolean> = refreshEvent

    fun getLoginStatus(): MutableLiveData<Boolean?> = loginStatus

    fun getLaunchAds(): List<Launch> = launchAds

    /** Identifies a set of launch ads: their urls in order. */
    fun currentAdKey(): String = keyOf(launchAds)

    private fun keyOf(ads: List<Launch>): String = ads.joinToString(",") { it.url }

    /**
     * Takes the new launch ads: files of old ads that are gone are deleted, and each new ad is
     * fetched into the ad folder (unless the set is the one already taken, [oldKey]).
     */
    fun updateLaunchAds(ads: List<Launch>, oldAds: List<Launch>, oldKey: String) {
        launchAds = ads
        if (keyOf(ads) == oldKey) return
        val names = ads.map { formatUrl(it.url) }.toSet()
        oldAds.map { formatUrl(it.url) }.filter { it !in names }.forEach { File(baseUrl, it).delete() }
        ads.filter { it.url.isNotEmpty() }.forEach { fetchAd(it.url) }
    }

    private fun fetchAd(url: String) {
        val dir = getAdCacheDir()
        val name = formatUrl(url)
        val kept = File(dir, name)
        if (kept.exists()) {
            take(kept, FileCastMapper())
            return
        }
        HttpManager.intance.create(ConfigCenterService::class.java).download(url)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        body.use { take(it, DownloadFileMapper(dir, name)) }
                    } else {
                        Log.w("ConfigCenter", "launch ad $url: HTTP ${response.code()}")
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.w("ConfigCenter", "launch ad $url: ${t.message}")
                }
            })
    }

    private fun take(source: Any, mapper: Mapper<Any, File>) {
        try {
            Log.d("ConfigCenter", "launch ad ready: ${mapper.apply(source)}")
        } catch (e: Exception) {
            Log.e("ConfigCenter", e)
        }
    }
}
