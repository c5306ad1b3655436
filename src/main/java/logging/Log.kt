/*
 * Routes every log call through write, which prints at the chosen priority with
 * android.util.Log.println. The d, i, w and e methods fix the priority and, in their one-argument
 * forms, the default tag; the longer names and Logger are aliases of them.
 */
package logging

/**
 * The app's log, over android.util.Log. A message that is a Throwable is logged with its stack trace.
 */
class Log {
    /** The push SDK's form: `Log.logger.info(tag, msg)`, `Log.logger.log(tag, msg)`. */
    object Logger {
        fun info(tag: String, msg: Any?) = i(tag, msg)
        fun log(tag: String, msg: Any?) = d(tag, msg)
    }

    companion object {
        /**
         * Tag used by the forms that take no tag.
         */
        private const val TAG = "zhtx"

        @JvmField
        val logger = Logger

        private fun write(priority: Int, tag: String, msg: Any?) {
            if (msg is Throwable) {
                // A Throwable prints its whole stack trace instead of just its message.
                android.util.Log.println(priority, tag, android.util.Log.getStackTraceString(msg))
            } else {
                // A null message prints as the text "null", since toString on Any? accepts null.
                android.util.Log.println(priority, tag, msg.toString())
            }
        }

        @JvmStatic fun d(msg: Any?) = write(android.util.Log.DEBUG, TAG, msg)
        @JvmStatic fun d(tag: String, msg: Any?) = write(android.util.Log.DEBUG, tag, msg)
        @JvmStatic fun i(msg: Any?) = write(android.util.Log.INFO, TAG, msg)
        @JvmStatic fun i(tag: String, msg: Any?) = write(android.util.Log.INFO, tag, msg)
        @JvmStatic fun w(tag: String, msg: Any?) = write(android.util.Log.WARN, tag, msg)
        @JvmStatic fun e(tag: String, msg: Any?) = write(android.util.Log.ERROR, tag, msg)
        @JvmStatic fun debug(msg: Any?) = d(msg)
        @JvmStatic fun debug(tag: String, msg: Any?) = d(tag, msg)
        @JvmStatic fun info(msg: Any?) = i(msg)
        @JvmStatic fun info(tag: String, msg: Any?) = i(tag, msg)
        @JvmStatic fun print(msg: Any?) = d(msg)
        /**
         * error logs at ERROR under the default tag, while print and debug log at DEBUG.
         */
        @JvmStatic fun error(msg: Any?) = e(TAG, msg)
        @JvmStatic fun error(tag: String, msg: Any?) = e(tag, msg)
    }
}
