/*
 * Starts WXEntryActivity with intents built the way the WeChat SDK reads them, and checks where
 * each kind of message ends up. A login code goes to AuthHandler and a share result to Callbacks.
 * A mini-program response goes to the waiter registered with ResponseRouter. A shown message's
 * link opens through the launcher or in the running app. Several tests also check that the
 * activity finishes after handling.
 */
package com.torvevo.zhtx.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import auth.AuthHandler
import callback.Callbacks
import com.tencent.mm.opensdk.channel.a.b as checksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.zenbefen.android.lib_architecture.interceptor.launcher.SplashSchemeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import response.ResponseRouter
import start.AppRun

/** WeChat, the host that can't be had, is played by the intents its SDK parses. */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /**
     * The fill lambda writes a response or request into the extras; the fixed transport extras
     * follow, with the checksum extra computed from the same content, version number and package,
     * so those must change together.
     */
    private fun fromWeChat(fill: (Bundle) -> Unit): WXEntryActivity {
        val extras = Bundle().also(fill)
        val content = "weixin://sendresp?appid=test"
        val intent = Intent().putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", checksum.a(content, 0x27000D00, "com.tencent.mm"))
        // setup() runs the activity's start, and the asserts that follow read results straight
        // away, so handling must happen during that start.
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    @Test
    fun anApprovedLoginHandsItsCodeToAuthHandlerAndCloses() {
        var code: String? = null
        // The hook is set before the activity starts, so the code handed over is captured.
        AuthHandler.onCode = { code = it }
        val page = fromWeChat { SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = "c0de" }.toBundle(it) }
        assertEquals("c0de", code)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aShareReportsSuccessOnlyWhenWeChatSaysOk() {
        val results = mutableListOf<Boolean>()
        // A cancelled share reports false and an ok one reports true, in that order.
        Callbacks.callback = { results += it }
        val cancelled = fromWeChat { SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) }
        assertTrue(cancelled.isFinishing)
        assertEquals(listOf(false), results)
        fromWeChat { SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(it) }
        assertEquals(listOf(false, true), results)
    }

    @Test
    fun aMiniProgramResponseIsRoutedToItsWaiter() {
        var routed: String? = null
        ResponseRouter.register("WeChat") { _, resp -> routed = (resp as WXLaunchMiniProgram.Resp).extMsg }
        // The static share hook is set to a no-op, so this test does not rely on what an earlier
        // test left there.
        Callbacks.callback = {}
        val page = fromWeChat { WXLaunchMiniProgram.Resp().apply { extMsg = "{\"done\":1}" }.toBundle(it) }
        assertEquals("{\"done\":1}", routed)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aMessageFromWeChatOpensItsLinkThroughTheLauncherOrInTheRunningApp() {
        // pageAt gives the class registered for /web/Default, which the running app is expected to
        // open.
        val web = AppRun.pageAt("/web/Default")
        val show: (Bundle) -> Unit = {
            ShowMessageFromWX.Req().apply {
                message = WXMediaMessage().apply { messageExt = """{"artLink":"https://pages.example/a"}""" }
            }.toBundle(it)
        }
        // With no app activity alive, the link goes through SplashSchemeActivity as urlScheme and
        // the entry activity finishes.
        val cold = fromWeChat(show)
        val viaLauncher = shadowOf(cold).nextStartedActivity
        assertEquals(SplashSchemeActivity::class.java.name, viaLauncher.component!!.className)
        assertEquals("https://pages.example/a", viaLauncher.getStringExtra("urlScheme"))
        assertTrue(cold.isFinishing)

        // Once a Probe activity exists, the same message opens the web page directly, with the
        // link passed as url.
        Robolectric.buildActivity(AppRun.Probe::class.java).create()
        val running = fromWeChat(show)
        val inApp = shadowOf(running).nextStartedActivity
        assertEquals(web.name, inApp.component!!.className)
        assertEquals("https://pages.example/a", inApp.getStringExtra("url"))
    }
}
