package common

object StringUtils {
    /** Whether a config switch is on: "1" or "true" (any case). */
    fun isTrue(value: String?): Boolean = value == "1" || value.equals("true", ignoreCase = true)
}
