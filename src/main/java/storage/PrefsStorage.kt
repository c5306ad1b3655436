package storage

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseApplication

/** The app's key-value store, shared with the Flutter side (whose keys start with "flutter."). */
object PrefsStorage {

    val instance: PrefsStorage
        get() = this

    private fun prefs() = BaseApplication.getInstance()
        .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    /** A null value removes the key. */
    fun put(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = prefs().getString(key, null)

    fun get(key: String, default: String?): String? = prefs().getString(key, default)
}
