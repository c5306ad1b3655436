package zenrodor

import logging.Log

class PushLogSink : bh.i_2 {

    override fun a(tag: String, content: String) {
        Log.logger.log(tag, "$content")
    }

    override fun b(tag: String, content: String, t: Throwable?) {
        // A null throwable logs the text null after the arrow.
        Log.logger.log(tag, "$content----->${t?.message}")
    }
}
