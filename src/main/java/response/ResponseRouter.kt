package response

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseResp

/** Hands a response from another app (by channel, such as "WeChat") to the part that waits for it. */
object ResponseRouter {

    private val handlers = HashMap<String, (Activity, BaseResp) -> Unit>()

    fun register(channel: String, handler: (Activity, BaseResp) -> Unit) {
        handlers[channel] = handler
    }

    fun route(channel: String, activity: Activity, resp: BaseResp) {
        handlers[channel]?.invoke(activity, resp)
    }
}
