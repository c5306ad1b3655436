/*
 * Fans statistics payloads out to registered listeners as strings. Map payloads are turned into
 * JSON by JsonUtils first, then delivered to each listener in the order it was added.
 */
package app.stats

import android.content.Context
import json.JsonUtils
import java.util.LinkedHashSet

object StatisticsDispatcher {

    /**
     * A set, so adding the same listener twice still delivers to it once.
     */
    private var listeners: MutableSet<StatisticsListener?> = LinkedHashSet()

    fun dispatch(context: Context, statisticsData: String) {
        listeners.forEach { it?.onStatisticsData(context, statisticsData) }
    }

    fun dispatch(context: Context, data: Map<String, Any>) {
        dispatch(context, JsonUtils.toJson(data))
    }

    /** The form its callers use for a map: the same as [dispatch]. */
    fun dispatchMap(context: Context, data: Map<String, Any>) = dispatch(context, data)

    val instance: StatisticsDispatcher
        get() = this

    fun addListener(listener: StatisticsListener) {
        listeners.add(listener)
    }
}
