package request

/**
 * A request of the download façade: [url] to fetch (with [download], the converter gets the raw
 * body), or, for HttpManager.record, the key that [version] is kept under.
 */
class RequestModel(val url: String, val download: Boolean = false, val version: Long = 0)
