package util

object ValueUtil {
    /** A config switch as a boolean: true, "true" (any case), "1" or a non-zero number. */
    fun toBoolean(value: Any?): Boolean = when (value) {
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is String -> value == "1" || value.equals("true", ignoreCase = true)
        else -> false
    }
}
