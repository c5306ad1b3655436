package cache

/** One cached text under its key. */
data class CacheEntry(val key: String, val content: String? = null)
