/*
 * Forwards push log lines to the app logger; the throwable variant appends the error message after
 * an arrow.
 */
package zenrodor

import logging.Log
import platform.LogSink

class PushLogSink : LogSink {

    override fun log(tag: String, content: String) {
        Log.logger.log(tag, content)
    }

    override fun log(tag: String, content: String, t: Throwable?) {
        Log.logger.log(tag, "$content----->${t?.message}")
    }
}
