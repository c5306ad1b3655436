package media

import analytics.generateEventData
import android.content.Context
import app.stats.StatisticsDispatcher

/** Counts taps on ads: each is an `adClick` statistics event. */
class AdTracker private constructor() {

    fun track(context: Context) {
        StatisticsDispatcher.dispatchMap(context, generateEventData("adClick", emptyMap()))
    }

    companion object {
        private val instance = AdTracker()

        @JvmStatic
        fun getInstance(): AdTracker = instance
    }
}
