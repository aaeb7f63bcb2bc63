package com.dorvania.benniu

import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.guide.SplashActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstStartAsksForTermsThenLogsInWhenNoServerAnswers() {
        ApiConfig.BASE_URL = "http://127.0.0.1:1"
        val splash = open(SplashActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvAgree).performClick()
        next(splash, LoginActivity::class.java)
    }
}
