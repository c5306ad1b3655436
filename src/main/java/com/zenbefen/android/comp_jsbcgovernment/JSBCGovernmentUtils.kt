/*
 * Keeps the authentication URL set by JSBCGovernmentInitializer and opens it as a web page. It
 * also starts the real-name check through GovernMentServicesBiz and reports the outcome as a
 * toast.
 */
package com.zenbefen.android.comp_jsbcgovernment

import android.content.Context
import com.android.jsbcmasterapp.governmentservices.model.GovernMentServicesBiz
import gd.WebNavigator
import utils.ToastUtils

object JSBCGovernmentUtils {

    const val THIRD_SDK_JSBCGovernment = "HGJSBCGovernment"
    const val THIRD_SDK_AUTHENTICATION = "realNameAuthenticationUrl"

    /**
     * 实名认证地址
     */
    var authenticationUrl = ""

    /**
     * 打开实名认证页面
     */
    @JvmStatic
    fun goAuthenticate() {
        // Stays a no-op until the initializer has stored a non-empty URL.
        if (authenticationUrl.isNotEmpty()) {
            WebNavigator.openUrl(authenticationUrl)
        }
    }

    /**
     * 发起实名认证
     */
    @JvmStatic
    fun goJSBCGovernment(context: Context, token: String, appUrl: String) {
        // The second and fifth arguments are left empty; code 200 shows the success toast and any
        // other code shows the returned message.
        GovernMentServicesBiz.getInstance().realNameAuthentication(
            context,
            "",
            appUrl,
            token,
            ""
        ) { code, message ->
            if (code == 200) {
                ToastUtils.show("验证成功")
            } else {
                ToastUtils.show(message)
            }
        }
    }
}
