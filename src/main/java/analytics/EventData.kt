package analytics

/** A statistics event: its name, its data and when it happened (ms since the epoch). */
fun generateEventData(name: String, data: Map<String, Any>): Map<String, Any> =
    mapOf("event" to name, "data" to data, "time" to System.currentTimeMillis())
