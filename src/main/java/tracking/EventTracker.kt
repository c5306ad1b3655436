/*
 * Sends a webPermission event, with the page URL and whether permission was granted, to the app's
 * statistics dispatcher using the application context.
 */
package tracking

import analytics.generateEventData
import app.stats.StatisticsDispatcher
import com.zenbefen.android.lib_base.base.BaseApplication
import trackmodel.PermissionEvent

/** Reports tracked events to the app's statistics. */
object EventTracker {
    fun track(event: PermissionEvent) {
        StatisticsDispatcher.dispatchMap(
            BaseApplication.getInstance(),
            generateEventData("webPermission", mapOf("webUrl" to event.webUrl, "permission" to event.permission))
        )
    }
}
