package fd

import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer
import storage.PrefsStorage

/**
 * Initializers that need the user's privacy consent: each runs at once when consent was given
 * before, else waits here until it is given.
 */
object ModuleRegistry {

    private const val PRIVACY_KEY = "privacy_agreed"

    private val pending = LinkedHashMap<Class<*>, BaseInitializer>()

    fun isPrivacyAgreed(): Boolean = PrefsStorage.getString(PRIVACY_KEY) == "true"

    fun register(initializer: BaseInitializer) {
        if (isPrivacyAgreed()) {
            initializer.initialize(BaseApplication.getInstance())
        } else {
            pending.putIfAbsent(initializer.javaClass, initializer)
        }
    }

    /** Remembers the consent and runs the initializers that waited for it, in their order. */
    fun agreePrivacy() {
        PrefsStorage.put(PRIVACY_KEY, "true")
        val waiting = pending.values.toList()
        pending.clear()
        waiting.forEach { it.initialize(BaseApplication.getInstance()) }
    }
}
