/*
 * Handles a tapped push notification. With no payload it starts the app's launch activity.
 * Otherwise it parses the JSON payload into PayloadBean and picks a route from it. It then sends a
 * statistics event and opens that route, either directly or through the splash screen.
 */
package zenrodor

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenrodor.core.ZenroDorMessage
import json.JsonUtils
import logging.Log
import params.ParamsBuilder
import platform.NotifyListener
import platform.PushPlatform
import scheme.SchemeOpener
import app.stats.StatisticsDispatcher

class ZenroDorClickHandler : NotifyListener() {
    private val tag = "ZenroDor"

    // Without a payload the app is launched; otherwise the payload's target is opened.
    override fun handle(
        context: Context,
        zenroDorMessage: ZenroDorMessage
    ) {
        zenroDorMessage.let {
            Log.logger.info(tag, it.toString())
            if (it.payload == null) {
                val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                if (intent != null) {
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            } else {
                val payloadBean = JsonUtils.fromJson(it.payload, PayloadBean::class.java)
                val outlink = payloadBean.outlink
                val id = payloadBean.id
                val moduleId = payloadBean.moduleId
                val title = it.title
                // A module route is built only when outlink is empty and moduleId is not. For
                // example, moduleId "news" with id "7" gives "news?id=7". In every other case the
                // outlink itself is the route.
                val fromRoute = if (TextUtils.isEmpty(outlink) && !TextUtils.isEmpty(moduleId)) {
                    val paramsMap = HashMap<String, Any>()
                    paramsMap["id"] = id ?: ""
                    "${moduleId}?id=$id"
                } else {
                    outlink!!
                }
                // All four values, title included, go into the params that are serialised to JSON
                // for the statistics dispatch.
                val params = ParamsBuilder.build(
                    mapOf(
                        "module_id" to moduleId,
                        "id" to id,
                        "outlink" to outlink,
                        "title" to title
                    )
                )
                val statisticsStr = JsonUtils.toJson(params)
                StatisticsDispatcher.dispatch(context, statisticsStr)
                // When activityCount exceeds one, the route opens in place. Otherwise the splash
                // scheme screen is opened with fade animations and receives the route as
                // urlScheme.
                if (BaseApplication.instance().activityCount > 1) {
                    SchemeOpener.instance.open(fromRoute, context)
                } else {
                    ARouter.getInstance().build("/launcher/splashScheme")
                        .withString("urlScheme", fromRoute)
                        .withTransition(R.anim.alpha_in_normal, R.anim.alpha_out_normal)
                        .navigation()
                }
            }
        }
    }

    override fun onRegisterSucceed(context: Context, pushPlatform: PushPlatform) {
        Log.logger.info(tag, "onRegisterSucceed============>$pushPlatform")
    }
}
