package auth

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/** The app's WeChat login: the code of an approved login goes to whoever asked WeChat for it. */
object AuthHandler {

    /** Set by the login's requester; hears null when the login was cancelled, denied or failed. */
    var onCode: ((String?) -> Unit)? = null

    fun onAuthResponse(resp: SendAuth.Resp) {
        onCode?.invoke(if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code else null)
    }
}
