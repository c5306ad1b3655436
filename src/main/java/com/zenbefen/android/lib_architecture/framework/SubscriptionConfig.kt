package com.zenbefen.android.lib_architecture.framework

import org.json.JSONArray
import org.json.JSONObject
import storage.PrefsStorage

/**
 * The mini-program's subscription states of the user named by [label], kept in the app's key-value store as a
 * JSON array of {"subscribeID", "isSubscribed"}; an id never set reads 0.
 */
class SubscriptionConfig : BaseApiConfig() {

    private val loaded = mutableMapOf<String, JSONArray>()

    private fun key() = "hmas_subscribe_$label"

    private fun states(): JSONArray =
        loaded.getOrPut(label) { JSONArray(PrefsStorage.getString(key()) ?: "[]") }

    private fun entry(id: String): JSONObject? {
        val states = states()
        return (0 until states.length()).map { states.getJSONObject(it) }.firstOrNull { it.optString("subscribeID") == id }
    }

    /** Reads the states again from the store. */
    override fun refresh() {
        loaded.clear()
    }

    override fun findIndexById(id: String): Int = entry(id)?.optInt("isSubscribed") ?: 0

    override fun update(id: String, index: Int) {
        val entry = entry(id) ?: JSONObject().put("subscribeID", id).also { states().put(it) }
        entry.put("isSubscribed", index)
        PrefsStorage.put(key(), states().toString())
    }

    /** The key under which this user's states are stored. */
    override fun getCacheKey(): String = key()
}
