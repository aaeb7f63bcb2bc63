/*
 * Tests the login, registration, agreement and web pages under Robolectric against a FakeServer
 * that each test instance starts. Each test seeds answers, fills the form with login() and clicks.
 * It then uses waitFor while the reply is handled off the main thread, and checks toasts, the
 * stored token, the next activity and what the server recorded.
 */
package com.dorvania.benniu

import android.view.KeyEvent
import android.webkit.WebView
import android.widget.TextView
import com.dorvania.benniu.ui.activity.agreement.ClauseActivity
import com.dorvania.benniu.ui.activity.agreement.PrivateActivity
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.ui.activity.home.WebActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import com.dorvania.benniu.ui.activity.login.RegisterActivity
import com.dorvania.benniu.utils.SaveUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and request log, and
     * BASE_URL is repointed before any page opens.
     */
    private val server = FakeServer()

    /**
     * Inside apply, this.password is the view; the bare name would be the String parameter, which
     * shadows it.
     */
    private fun login(phone: String, password: String) = open(LoginActivity::class.java).apply {
        etPhone.setText(phone)
        this.password.setText(password)
    }

    @Test
    fun codeRequestStartsTheCountdown() {
        // The expected payload is the mobile number and app_id=1 as form pairs, and success shows
        // the resend countdown label.
        server.answers["/api/validation"] = """{"status":1,"msg_id":"m1"}"""
        val login = login("13800138000", "")
        login.tvValidation.performClick()
        waitFor { login.tvValidation.text.startsWith("重发(") }
        assertEquals(listOf("mobile=13800138000&app_id=1"), server.sent("/api/validation"))
    }

    @Test
    fun codeRequestRefusesBadNumbers() {
        val login = login("1380013800", "")
        login.tvValidation.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(server.sent("/api/validation").isEmpty())

        // Status -1 from the server gives the same toast and leaves the initial label, so no
        // countdown starts.
        server.answers["/api/validation"] = """{"status":-1}"""
        // Clears the earlier toast, so the wait below passes only on the toast from the server's
        // reply.
        ShadowToast.reset()
        login.etPhone.setText("13800138000")
        login.tvValidation.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请输入正确的手机号" }
        assertEquals("获取验证码", login.tvValidation.text.toString())
    }

    @Test
    fun logInStoresTheTokenAndGoesHome() {
        server.answers["/api/login"] = """{"status":1,"result":"ok","data":{"token":"t9"}}"""
        val login = login("13800138000", "secret1")
        login.selectLayout.performClick()
        login.tvValidationLogin.performClick()
        waitFor { login.isFinishing }
        assertEquals("t9", SaveUtil.token)
        next(login, HomeActivity::class.java)
        // Unlike the code request, login sends JSON, carrying the typed password and the channel
        // official.
        val body = JSONObject(server.sent("/api/login")[0])
        assertEquals("secret1", body.getString("password"))
        assertEquals("official", body.getString("channel"))
    }

    @Test
    fun logInNeedsTheTickAndShowsTheServersRefusal() {
        // With status 0, the result text becomes the toast, no token is stored and nothing starts.
        server.answers["/api/login"] = """{"status":0,"result":"手机号或密码错误"}"""
        val login = login("13800138000", "wrong")
        login.tvValidationLogin.performClick()
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        assertTrue(server.sent("/api/login").isEmpty())
        login.selectLayout.performClick()
        login.tvValidationLogin.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        assertNull(SaveUtil.token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun registerChecksThePasswordThenGoesHome() {
        // Registration also posts to /api/login; single() below expects exactly one request, with
        // type "1".
        server.answers["/api/login"] = """{"status":1,"result":"注册成功","data":{"token":"t2"}}"""
        // Inside apply, register is the login page's view, which opens RegisterActivity.
        val register = next(login("", "").apply { register.performClick() }, RegisterActivity::class.java)
        register.findViewById<TextView>(R.id.etPhone).text = "13800138001"
        // Five characters are under the 6 to 16 that the toast asks for, so no request goes out;
        // six pass.
        register.findViewById<TextView>(R.id.password).text = "12345"
        register.findViewById<TextView>(R.id.tvValidationLogin).performClick()
        assertEquals("请输入6位到16位密码", ShadowToast.getTextOfLatestToast())
        register.findViewById<TextView>(R.id.password).text = "123456"
        register.findViewById<TextView>(R.id.tvValidationLogin).performClick()
        waitFor { register.isFinishing }
        next(register, HomeActivity::class.java)
        assertEquals("1", JSONObject(server.sent("/api/login").single()).getString("type"))
        assertEquals("t2", SaveUtil.token)
    }

    @Test
    fun agreementsShowTheirTexts() {
        val login = login("", "")
        login.tvUserRegister.performClick()
        val clause = next(login, ClauseActivity::class.java)
        assertTrue(clause.findViewById<TextView>(R.id.tvContent).text.startsWith("用户协议"))
        // The login page stays open, so the second click is made on it too; next() takes each
        // started intent in turn.
        login.tvPrivate.performClick()
        val privacy = next(login, PrivateActivity::class.java)
        assertTrue(privacy.findViewById<TextView>(R.id.tvContent).text.startsWith("隐私协议"))
    }

    @Test
    fun webPageLoadsItsUrlAndBackGoesBack() {
        val intent = android.content.Intent().putExtra("urls", "http://127.0.0.1:9/a")
        val web = open(WebActivity::class.java, intent)
        val view = web.findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:9/a", shadowOf(view).lastLoadedUrl)
        // With two entries in the shadow's history, the first back key is expected to go back
        // inside the WebView instead of closing the page. A second back key must not finish the
        // page either.
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:9/a")
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:9/b")
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(view).goBackInvocations)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(!web.isFinishing)
    }
}
