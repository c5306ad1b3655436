package app.network.request

import app.network.base.RequestMethod
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** One request for ApiClient. */
class RequestSpec(
    val url: String,
    val method: RequestMethod = RequestMethod.GET,
    val params: MutableMap<String, String> = HashMap(),
    /** Sent as the JSON body of a POST_JSON request (params are merged into it). */
    val bodyParams: MutableMap<String, Any?> = HashMap(),
    /** The scheduler the request runs on. */
    val scheduler: Scheduler = Schedulers.io(),
    val retry: Long = 0,
    /** Hands the converter the response body itself instead of its text. */
    val returnSource: Boolean = false
)
