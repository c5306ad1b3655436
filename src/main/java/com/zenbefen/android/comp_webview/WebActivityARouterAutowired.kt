/*
 * Copies WebActivity's routed values from its launch Intent into the matching fields. Each read
 * passes the field's current value as the default, so any absent extra keeps WebActivity's
 * initializer. String fields are read from the extras Bundle only when that Bundle exists. This
 * must run before initParam and initView, which read these fields.
 */
package com.zenbefen.android.comp_webview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a WebActivity: a null target fails at the !! on the next line, and
        // another type fails at this cast.
        val t = target as WebActivity?
        t!!.intent.extras?.getString("url")?.let { t.url = it }
        // getFloatExtra and getIntExtra return the default when the stored value has another type;
        // for example, hiddenTitle sent as the string "1" leaves hiddenTitle at 0.
        t.widthPercent = t.intent.getFloatExtra("widthPercent", t.widthPercent)
        t.heightPercent = t.intent.getFloatExtra("heightPercent", t.heightPercent)
        t.customWidth = t.intent.getIntExtra("customWidth", t.customWidth)
        t.customHeight = t.intent.getIntExtra("customHeight", t.customHeight)
        // Bundle.getString with a default also returns the default when the key maps to null, so a
        // null extra cannot clear customPosition.
        t.customPosition = if (null == t.intent.extras) t.customPosition
                           else
                          t.intent.extras!!.getString("customPosition", t.customPosition)
        t.pageTransition = if (null == t.intent.extras) t.pageTransition
                           else
                          t.intent.extras!!.getString("pageTransition", t.pageTransition)
        t.uniqueSign = if (null == t.intent.extras) t.uniqueSign
                       else
                      t.intent.extras!!.getString("uniqueSign", t.uniqueSign)
        t.title = if (null == t.intent.extras) t.title
                  else
                 t.intent.extras!!.getString("title", t.title)
        t.hiddenTitle = t.intent.getIntExtra("hiddenTitle", t.hiddenTitle)
        t.forbiddenLeftSlid = t.intent.getIntExtra("forbiddenLeftSlid", t.forbiddenLeftSlid)
        t.hideTopView = t.intent.getIntExtra("hideTopView", t.hideTopView)
        t.hiddenFullButton = t.intent.getIntExtra("hiddenFullButton", t.hiddenFullButton)
        t.showShareButton = t.intent.getIntExtra("showShareButton", t.showShareButton)
        t.showOutlinkMenu = t.intent.getIntExtra("showOutlinkMenu", t.showOutlinkMenu)
        t.showProgress = t.intent.getIntExtra("showProgress", t.showProgress)
        t.progressColor = if (null == t.intent.extras) t.progressColor
                          else
                         t.intent.extras!!.getString("progressColor", t.progressColor)
        t.hgWebShareTitle = if (null == t.intent.extras) t.hgWebShareTitle
                            else
                           t.intent.extras!!.getString("hgWebShareTitle", t.hgWebShareTitle)
        t.hgWebShareContentUrl = if (null == t.intent.extras) t.hgWebShareContentUrl
                                 else
                                t.intent.extras!!.getString("hgWebShareContentUrl", t.hgWebShareContentUrl)
        t.hgWebShareImgUrl = if (null == t.intent.extras) t.hgWebShareImgUrl
                             else
                            t.intent.extras!!.getString("hgWebShareImgUrl", t.hgWebShareImgUrl)
        t.hgWebShareBrief = if (null == t.intent.extras) t.hgWebShareBrief
                            else
                           t.intent.extras!!.getString("hgWebShareBrief", t.hgWebShareBrief)
        t.navBarColor = if (null == t.intent.extras) t.navBarColor
                        else
                       t.intent.extras!!.getString("navBarColor", t.navBarColor)
        t.showStatusBar = t.intent.getIntExtra("showStatusBar", t.showStatusBar)
    }
}
