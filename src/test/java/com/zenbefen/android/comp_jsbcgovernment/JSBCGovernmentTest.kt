/*
 * Checks the government component end to end under Robolectric. The app starts against a local
 * config server whose config carries a real-name authentication URL, and the consent dialog is
 * confirmed. The test then waits until JSBCGovernmentUtils holds that URL and checks that
 * goAuthenticate opens the web page route with the URL as its url extra. It ends by checking that
 * goJSBCGovernment answers with a toast whose text depends on whether the token is empty.
 */
package com.zenbefen.android.comp_jsbcgovernment

import android.os.Looper
import android.widget.TextView
import configcenter.ConfigCenterServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import start.AppRun

@RunWith(RobolectricTestRunner::class)
class JSBCGovernmentTest {
    private val config = ConfigCenterServer()

    @Before
    fun routeFromThisApp() = AppRun.routeFromThisApp()

    @After
    fun stop() = config.stop()

    @Suppress("DEPRECATION")
    private fun check(token: String): String {
        JSBCGovernmentUtils.goJSBCGovernment(RuntimeEnvironment.getApplication(), token, "https://gov.example/app")
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getLatestToast().getView()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun afterConsentTheConfiguredAuthenticationPageOpensAndTheCheckAnswers() {
        // Cleared first, so the await below can only succeed once the served config has filled it.
        JSBCGovernmentUtils.authenticationUrl = ""
        val web = AppRun.pageAt("/web/Default")
        config.put("/config", """{"main":{"thirdpartySDK":{"HGJSBCGovernment":{"realNameAuthenticationUrl":"https://gov.example/auth"}}}}""")
        val launcher = AppRun.start(config)
        AppRun.dialog()!!.findViewById<android.view.View>(com.torvevo.zhtx.R.id.confirm)!!.performClick()
        assertTrue(AppRun.await { JSBCGovernmentUtils.authenticationUrl == "https://gov.example/auth" })
        // Takes the activity the launcher started off the queue so it is not mistaken for the page
        // goAuthenticate opens.
        shadowOf(launcher).nextStartedActivity

        JSBCGovernmentUtils.goAuthenticate()
        val page = AppRun.startedPage()!!
        assertEquals(web.name, page.component!!.className)
        assertEquals("https://gov.example/auth", page.getStringExtra("url"))

        // A non-empty token and an empty one get different toast texts.
        assertEquals("验证成功", check("user-token"))
        assertEquals("please log in first", check(""))
    }
}
