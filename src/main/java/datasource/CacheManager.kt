package datasource

import android.content.Context
import cache.CacheEntry
import com.zenbefen.android.lib_base.base.BaseApplication

/** The app's text cache (config-center copies, launch ads), kept across starts. */
object CacheManager {

    private fun prefs() =
        BaseApplication.getInstance().getSharedPreferences("cache", Context.MODE_PRIVATE)

    fun put(entry: CacheEntry) {
        prefs().edit().putString(entry.key, entry.content).apply()
    }

    fun get(key: String): CacheEntry? = prefs().getString(key, null)?.let { CacheEntry(key, it) }
}
