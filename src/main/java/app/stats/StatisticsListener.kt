/*
 * Receives each statistics payload string from StatisticsDispatcher.
 */
package app.stats

import android.content.Context

// 统计数据监听接口
interface StatisticsListener {
    fun onStatisticsData(context: Context, data: String)
}
