/*
 * Runs the registration screen, which sends phone, password, app_id, flavor channel and type "1"
 * as JSON to the same endpoint LoginActivity uses for login. A password whose trimmed length is 6
 * to 16 starts the request behind a loading indicator. On status 1 the token is saved through
 * SaveUtil and HomeActivity replaces this screen; otherwise the server's message is shown. A
 * 60-second TimeCount holds the code button's countdown display, and onResume and onPause reset
 * that button to its idle state.
 */
package com.dorvania.benniu.ui.activity.login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.LoginResponse
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.utils.APKVersionCodeUtils
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.StatusBarUtil2
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

class RegisterActivity : BaseActivity() {

    /**
     * Null until initData builds it, and the lifecycle methods reach it only through safe calls.
     */
    private  var time: TimeCount? = null
    private var msg_id = ""
    private var token = ""


    override fun layoutId() = R.layout.activity_register

    override fun start() {
    }

    override fun onResume() {
        super.onResume()
        // onFinish is invoked here as a plain method: it restores the code button's text and
        // enabled state without cancelling the timer.
        time?.onFinish()
    }

    override fun onPause() {
        super.onPause()
        // Same reset when the screen goes to the background.
        time?.onFinish()
    }

    override fun initData() {
        // Sixty seconds with a one-second step, the same values as the login screen's timer.
        time = TimeCount(60000, 1000)//构造CountDownTimer对象
    }

    override fun initView() {
        // The back arrow is set and shown in code, and tapping it just finishes this screen.
        toolbar_left_image_back?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        toolbar_left_image_back.visibility  =VISIBLE
        toolbar_left_image_back.click {
            finish()
        }
        StatusBarUtil2.with(this)
            .init()

        tvValidationLogin.click {
            // The length check uses the trimmed password, and the request sends that trimmed text.
            if (password.text.toString().trim().length >=6 && password.text.toString().trim().length<=16) {
                showLoading(this)
                requestValidationLogin()
            } else {
                toast(this, "请输入6位到16位密码")
            }
        }
    }
    private fun requestValidationLogin() {
        val json = JSONObject().apply {
            put("app_id", 1)
            put("mobile", etPhone.text.toString().trim())
            put("password", password.text.toString().trim())
            put("channel", APKVersionCodeUtils.getFlavor())
            // The type field is the only one the login body lacks; the endpoint is the same
            // ApiConfig.requestLoginValidation.
            put("type", "1")
        }
        // the password is masked in the log output
        Logger.d("test", "requestValidationLogin++++ json:${JSONObject(json.toString()).apply { put("password", "***") }}")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestLoginValidation,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "requestValidationLogin ++++data:$data")
                    val result = Gson().fromJson(
                        data.toString(),
                        LoginResponse::class.java
                    )
                    // Only status 1 counts as success: the token is saved before HomeActivity
                    // opens and this screen finishes, and any other status shows result.result.
                    if(result.status==1){
                        SaveUtil.setToken(result.data.token)
                        toast(this@RegisterActivity, "注册成功")
                        startActivity(Intent(this@RegisterActivity, HomeActivity::class.java))
                        finish()
                    }else{
                        showToastFailure(this@RegisterActivity, result.result)
                    }
                    // Reached after either branch, so it closes the loading indicator opened by
                    // the click handler in initView.
                    hideLoading()
                }
                override fun onError(msg: String?) {
                    // On a network error the loading indicator closes first and then a fixed
                    // failure text is shown; msg is only logged.
                    hideLoading()
                    showToastFailure(this@RegisterActivity, "注册失败，请检查网络")
                    Logger.d("test", "请求验证码登录 msg:$msg")
                }
            })
    }
    internal inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Called by the timer and directly from onResume and onPause; it puts the button back to
         * 获取验证码 and makes it clickable and enabled.
         */
        override fun onFinish() { //计时完毕时触发
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            //计时过程显示
            tvValidation.isClickable = false
            // Whole seconds come from integer division, so 15900 ms left shows 重发(15).
            tvValidation.text = "重发(" + millisUntilFinished / 1000 + ")"
        }
    }
    /**
     * 获取应用渠道名
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getChannelName(): String {
        // Stays empty unless the UMENG_CHANNEL meta-data string exists; a NameNotFoundException
        // from getApplicationInfo is not caught and goes to the caller.
        var channelName = ""
        try {
            if (packageManager != null) {
                val applicationInfo = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                val metaData = applicationInfo.metaData
                if (metaData != null) {
                    metaData.getString("UMENG_CHANNEL")?.let { channelName = it }
                }
            }
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        return channelName
    }
}
