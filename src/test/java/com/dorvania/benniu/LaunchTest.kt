/*
 * Robolectric tests of the splash screen's start-up paths: the terms dialog, the wait, and the
 * screen it moves on to. openTime has FakeServer answer open_time with an open_time of 2 and the
 * given is_open, which steers the splash between the home screen and the web page. The request
 * runs on OkHttp's thread and its result is posted to the main looper. So the tests combine real
 * sleeps with idle and waitFor.
 */
package com.dorvania.benniu

import android.view.View
import android.webkit.WebView
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.guide.SplashActivity
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.ui.activity.home.WebActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import com.dorvania.benniu.utils.SaveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private fun openTime(isOpen: Int) = FakeServer(
        "/api/open_time" to """{"status":1,"data":{"open_time":2,"is_open":$isOpen,"url":"http://127.0.0.1:9/page","open_image":""}}"""
    )

    @Test
    fun firstStartAsksForTermsThenLogsInWhenNoServerAnswers() {
        // Points the app at a loopback port where nothing is expected to listen, so the open_time
        // request fails.
        ApiConfig.BASE_URL = "http://127.0.0.1:1"
        val splash = open(SplashActivity::class.java)
        Thread.sleep(500)
        // Idling 2900 ms stays below the 3 s wait, so the dialog must not be up yet.
        idle(2900)
        assertNull("waits 3 s when the server can't be reached", ShadowDialog.getLatestDialog())
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAgree).performClick()
        next(splash, LoginActivity::class.java)
        assertFalse("accepting is remembered", SaveUtil.getPrivate())
    }

    @Test
    fun storedTokenGoesHomeAfterTheServersOpenTime() {
        val server = openTime(0)
        SaveUtil.setPrivate(true)
        SaveUtil.setToken("t1")
        val splash = open(SplashActivity::class.java)
        waitFor { server.sent("/api/open_time").isNotEmpty() }
        assertEquals(1, org.json.JSONObject(server.sent("/api/open_time")[0]).getInt("app_id"))
        // open_time 2 means a 2 s splash. After 1.5 s nothing has started; the splash then
        // finishes and goes home because a token is stored.
        idle(1500)
        assertNull(shadowOf(splash).nextStartedActivity)
        waitFor { splash.isFinishing }
        next(splash, HomeActivity::class.java)
    }

    @Test
    fun openFlagSendsToTheWebPage() {
        openTime(1)
        SaveUtil.setPrivate(true)
        val splash = open(SplashActivity::class.java)
        waitFor { splash.isFinishing }
        val web = next(splash, WebActivity::class.java)
        assertEquals("http://127.0.0.1:9/page", web.intent.getStringExtra("urls"))
        val page = web.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "weixin://wap/pay?id=1"))
        assertEquals("weixin://wap/pay?id=1", shadowOf(web).nextStartedActivity.dataString)
    }

    @Test
    fun leavingDuringTheWaitOpensNothing() {
        val server = openTime(0)
        SaveUtil.setPrivate(true)
        val splash = open(SplashActivity::class.java)
        waitFor { server.sent("/api/open_time").isNotEmpty() }
        Thread.sleep(500)
        idle(500)
        // Backing out partway through the 2 s wait must cancel the pending move; after 3 s more of
        // idling, nothing has started.
        splash.onBackPressed()
        idle(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun disagreeingClosesTheApp() {
        // There is no setPrivate here, so getPrivate is true and the terms dialog shows first.
        openTime(0)
        val splash = open(SplashActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDisagree).performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        // Disagreeing leaves the terms unaccepted, so the dialog shows again on the next start.
        assertTrue(SaveUtil.getPrivate())
    }
}
