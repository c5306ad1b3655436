package com.zenbefen.android.lib_architecture.framework

import android.content.Context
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
import com.blankj.utilcode.util.SPUtils
import common.AppUtils
import datasource.CacheManager
import datasource.Mapper
import http.HttpManager
import io.reactivex.rxjava3.subjects.BehaviorSubject
import json.JsonUtils
import logging.Log
import okhttp3.ResponseBody
import permission.PermissionType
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
    private const val SHOWN_ADS_KEY = "SHOWN_LAUNCH_ADS"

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
    private val launchFinished = MutableLiveData<Boolean>()
    private var pendingAds = 0

    /** The link of the launch ad the user entered (home opens it). */
    val linkData = MutableLiveData<String?>()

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

    private val visibility = MutableLiveData<Boolean>()

    /** The home floating ad's switch (FenmeNixPresenter: true hides it, false shows it). */
    fun visibilityLiveData(): MutableLiveData<Boolean> = visibility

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

    /** Readies the folder of the downloaded ads. */
    fun initialize(context: Context) {
        File(context.cacheDir, "ad").mkdirs()
    }

    /** True once the launch ads of the config center are all fetched (or failed). */
    fun getLaunchFinished(): LiveData<Boolean> = launchFinished

    /** Those of [ads] whose file is in the ad folder. */
    fun getDownloadedAds(ads: List<Launch>): MutableList<Launch> =
        ads.filter { File(getAdCacheDir(), formatUrl(it.url)).isFile }.toMutableList()

    /** The launch ads shown before (by url), across starts. */
    fun getShownLaunchAds(): List<Launch> =
        (JsonUtils.fromJson(readCache(SHOWN_ADS_KEY), Array<String>::class.java) ?: emptyArray())
            .map { Launch(0).apply { url = it } }

    fun markLaunchAdShown(ad: Launch) {
        val urls = getShownLaunchAds().map { it.url }
        if (ad.url !in urls) CacheManager.put(CacheEntry(SHOWN_ADS_KEY, JsonUtils.toJson(urls + ad.url)))
    }

    /** Whether the guide to [perm] was not yet shown in this version of the app. */
    fun shouldShowPermissionGuide(perm: PermissionType): Boolean =
        SPUtils.getInstance().getLong("${perm}_version_code", -1L) !=
            AppUtils.getVersionCode(BaseApplication.getInstance())

    /** Identifies a set of launch ads: their urls in order. */
    fun currentAdKey(): String = keyOf(launchAds)

    private fun keyOf(ads: List<Launch>): String = ads.joinToString(",") { it.url }

    /**
     * Takes the new launch ads: files of old ads that are gone are deleted, and each new ad is
     * fetched into the ad folder (unless the set is the one already taken, [oldKey]).
     */
    fun updateLaunchAds(ads: List<Launch>, oldAds: List<Launch>, oldKey: String) {
        launchAds = ads
        if (keyOf(ads) == oldKey) {
            launchFinished.value = true
            return
        }
        val names = ads.map { formatUrl(it.url) }.toSet()
        oldAds.map { formatUrl(it.url) }.filter { it !in names }.forEach { File(baseUrl, it).delete() }
        val fetched = ads.filter { it.url.isNotEmpty() }
        pendingAds = fetched.size
        if (fetched.isEmpty()) launchFinished.value = true
        fetched.forEach { fetchAd(it.url) }
    }

    private fun adFetched() {
        if (--pendingAds == 0) launchFinished.value = true
    }

    private fun fetchAd(url: String) {
        val dir = getAdCacheDir()
        val name = formatUrl(url)
        val kept = File(dir, name)
        if (kept.exists()) {
            take(kept, FileCastMapper())
            adFetched()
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
                    adFetched()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Log.w("ConfigCenter", "launch ad $url: ${t.message}")
                    adFetched()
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
