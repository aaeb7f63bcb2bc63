/*
 * Tests the user page, account settings, name editing and feedback under Robolectric against a
 * FakeServer that answers /api/user/detail with user 7 from the start. userPage() stores a token,
 * opens UserActivity and waits for the header. menu() taps a row of rvMine, and confirm() presses
 * the positive button of the latest dialog. Each test clicks, waits with waitFor, then checks
 * toasts, the token, started pages and request bodies.
 */
package com.dorvania.benniu

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import com.dorvania.benniu.ui.activity.agreement.ClauseActivity
import com.dorvania.benniu.ui.activity.agreement.PrivateActivity
import com.dorvania.benniu.ui.activity.home.EditNameActivity
import com.dorvania.benniu.ui.activity.home.FeedbackActivity
import com.dorvania.benniu.ui.activity.home.InformationActivity
import com.dorvania.benniu.ui.activity.home.UserActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import com.dorvania.benniu.utils.SaveUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UserTest {
    /**
     * The detail answer is passed to the constructor, so it is in place before any page opens;
     * tests change it through answers.
     */
    private val server = FakeServer(
        "/api/user/detail" to """{"status":1,"data":{"id":7,"name":"小明","avatar":"","member_time":1700000000}}"""
    )

    private fun userPage(): UserActivity {
        SaveUtil.setToken("t1")
        val user = open(UserActivity::class.java)
        // The header prefixes the server's name, so a match shows that the detail reply was
        // applied.
        waitFor { user.findViewById<TextView>(R.id.tvName).text == "昵称：小明" }
        return user
    }

    private fun menu(user: UserActivity, position: Int) = clickItem(user.findViewById(R.id.rvMine), position)

    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun headerShowsTheServersUserAndTheMenuOpensEachPage() {
        // member_time 1700000000 is expected to be read as seconds and shown to the minute in the
        // default zone. Fixing UTC makes the expected text the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val user = userPage()
        assertEquals("2023-11-14 22:13", user.findViewById<TextView>(R.id.tvTime).text.toString())
        // Rows 0, 2, 3 and 4 open these pages; row 1 deletes the account and is tested below.
        listOf(0 to InformationActivity::class.java, 2 to FeedbackActivity::class.java,
            3 to PrivateActivity::class.java, 4 to ClauseActivity::class.java).forEach { (position, page) ->
            menu(user, position)
            next(user, page)
        }
    }

    @Test
    fun deletingTheAccountAsksThenSignsOutOnlyWhenTheServerAgrees() {
        // With status 0, the request still carries id 7 from the detail reply, yet the token
        // stays.
        server.answers["/api/user/logout"] = """{"status":0}"""
        val user = userPage()
        menu(user, 1)
        confirm()
        waitFor { server.sent("/api/user/logout").isNotEmpty() }
        assertEquals(7, JSONObject(server.sent("/api/user/logout")[0]).getInt("id"))
        assertEquals("t1", SaveUtil.token)

        // With status 1, the same steps clear the token and open the login page.
        server.answers["/api/user/logout"] = """{"status":1}"""
        menu(user, 1)
        confirm()
        next(user, LoginActivity::class.java)
        assertNull(SaveUtil.token)
    }

    @Test
    fun logoutClearsTheToken() {
        val user = userPage()
        user.findViewById<TextView>(R.id.logout).performClick()
        confirm()
        next(user, LoginActivity::class.java)
        assertNull(SaveUtil.token)
    }

    @Test
    fun detailWithoutDataLeavesTheHeader() {
        // Without data, the header keeps its placeholder; the test waits until the detail has been
        // asked for at least twice before checking it.
        server.answers["/api/user/detail"] = """{"status":0}"""
        SaveUtil.setToken("t1")
        val user = open(UserActivity::class.java)
        waitFor { server.sent("/api/user/detail").size >= 2 }
        assertEquals("昵称：暂未登录", user.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun editNameFromAccountSettingsSavesItOnTheServer() {
        SaveUtil.setToken("t1")
        server.answers["/api/user/edit"] = """{"status":1}"""
        val info = open(InformationActivity::class.java)
        waitFor { info.findViewById<TextView>(R.id.tvName).text == "小明" }
        info.findViewById<android.view.View>(R.id.nameLayout).performClick()
        val edit = next(info, EditNameActivity::class.java)
        val name = edit.findViewById<EditText>(R.id.evName)
        waitFor { name.text.toString() == "小明" }
        // An empty name is refused: single() below proves that only the second confirm sent a
        // request.
        name.setText("")
        edit.findViewById<TextView>(R.id.tvConfirm).performClick()
        name.setText("小红")
        edit.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitFor { edit.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("小红", JSONObject(server.sent("/api/user/edit").single()).getString("name"))
    }

    @Test
    fun feedbackNeedsEmailThenPhone() {
        // Each missing field gives a toast and leaves the page open, with the email checked before
        // the phone.
        val feedback = open(FeedbackActivity::class.java)
        val send = feedback.findViewById<TextView>(R.id.download)
        send.performClick()
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.editText).setText("a@b.cn")
        send.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.phone_edit).setText("13800138000")
        send.performClick()
        assertEquals("谢谢你的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }
}
