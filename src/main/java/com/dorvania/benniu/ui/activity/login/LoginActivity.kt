/*
 * Runs the phone login screen, where the user enters a phone number and password, ticks the
 * agreement and submits. A 60-second TimeCount drives the verification-code button.
 * requestValidation asks the server for a code and starts the countdown once a msg_id comes back,
 * while onResume and onPause reset the button. requestValidationLogin posts mobile, password,
 * app_id and the build-flavor channel as JSON. On status 1 it stores the token through SaveUtil
 * and replaces this screen with HomeActivity; otherwise it shows the server's message.
 */
package com.dorvania.benniu.ui.activity.login

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.LoginResponse
import com.dorvania.benniu.bean.ValidationResponse
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.agreement.ClauseActivity
import com.dorvania.benniu.ui.activity.agreement.PrivateActivity
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.utils.APKVersionCodeUtils
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.StatusBarUtil2
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.isNotNull
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject

@SuppressLint("LogNotTimber")
class LoginActivity : BaseActivity() {

    /**
     * Null until initData creates it, and every access goes through a safe call, so lifecycle
     * callbacks that run earlier do nothing.
     */
    private  var time: TimeCount? = null
    private var msg_id = ""
    private var  token = ""


    override fun layoutId() = R.layout.activity_login
    override fun initData() {
        // 60000 ms in 1000 ms steps gives about sixty onTick calls, each showing the whole seconds
        // left.
        time = TimeCount(60000, 1000)//构造CountDownTimer对象
    }


    override fun onResume() {
        super.onResume()
        // Calling onFinish directly runs only the reset in TimeCount, which puts the code button
        // back to its idle text and enabled state; it does not cancel the CountDownTimer.
        time?.onFinish()
    }


    override fun onPause() {
        super.onPause()
        // Same reset as in onResume, so the button shows its idle state when the screen is left.
        time?.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown must not outlive the screen whose button it updates.
        time?.cancel()
    }
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        StatusBarUtil2.with(this).init()
        // The agreement tick is the visibility of ivSelect itself; checkSelect reads that same
        // flag, so toggling it here is what allows or blocks login.
        selectLayout.click {
            if (ivSelect.visibility == VISIBLE) {
                ivSelect.visibility = GONE
            } else {
                ivSelect.visibility = VISIBLE
            }
        }
        tvUserRegister.click {
            val intent = Intent(this, ClauseActivity::class.java)
            startActivity(intent)
        }
        tvPrivate.click {
            val intent = Intent(this, PrivateActivity::class.java)
            startActivity(intent)
        }


        tvValidation.click {
            // Only the trimmed length is checked: 11 characters passes, while 10 or 12 shows the
            // toast; the characters themselves are not validated here.
            if (etPhone.text.toString().trim().length == 11) {
                requestValidation()

            } else {
                toast(this, "请输入正确的手机号")
            }
        }

        register.click {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // Finishing removes this screen, so it is not kept under the registration screen.
            finish()
        }

        tvValidationLogin.click {
            if (checkSelect()) {
                // The loading indicator opens before the request, and both callbacks of
                // requestValidationLogin call hideLoading to close it.
                showLoading(this)
                requestValidationLogin()
            } else {
                toast(this, "请勾选协议")
            }
        }

    }

    //登录
    private fun requestValidationLogin() {
        // The password is trimmed like the phone number, as registration stores it trimmed.
        val json = JSONObject().apply {
            put("app_id", 1)
            put("mobile", etPhone.text.toString().trim())
            put("channel", APKVersionCodeUtils.getFlavor())
            put("password", password.text.toString().trim())
        }
        // the password is masked in the log output
        Logger.d("test", "requestValidationLogin json:${JSONObject(json.toString()).apply { put("password", "***") }}")
        OkHttpUtils.getInstance()
            .postJson(
                ApiConfig.requestLoginValidation,
                json.toString(),
                object : OkHttpUtils.HttpCallBack {
                    override fun onSuccess(data: JSONObject) {
                        Logger.d("test", "requestValidationLogin+++++++ data:$data")
                        val result = Gson().fromJson(
                            data.toString(),
                            LoginResponse::class.java
                        )
                        // Status 1 is the only success case: the token is stored before
                        // HomeActivity starts and this screen finishes; any other status shows
                        // result.result as the failure text.
                        if(result.status==1){
                            SaveUtil.setToken(result.data.token)
                            startActivity(
                                Intent(
                                    this@LoginActivity, HomeActivity::class.java
                                )
                            )
                            finish()
                        }else{
                            showToastFailure(this@LoginActivity, result.result)
                        }
                        // Runs after both branches, so the loading indicator closes on success and
                        // on a server-reported failure alike.
                        hideLoading()

                    }

                    override fun onError(msg: String?) {
                        // On a network error the indicator closes first and a fixed failure text
                        // is shown; msg goes only to the log.
                        hideLoading()
                        showToastFailure(this@LoginActivity, "登录失败，请检查网络")
                        Logger.d("test", "请求验证码登录 msg:$msg")
                    }
                })
    }
    //获取验证码
    private fun requestValidation() {
        val params = HashMap<String, String>()
        params["mobile"] = etPhone.text.toString().trim()
        // The same app_id as the numeric 1 sent in the login body, here as a query string value.
        params["app_id"] = "1"
        OkHttpUtils.getInstance()
            .getJson(ApiConfig.requestValidation, params, object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                  Logger.d("test", "请求获取验证码 data:${data}")
                    val result = Gson().fromJson(
                        data.toString(),
                        ValidationResponse::class.java
                    )
                    // The two checks are independent: a response with status -1 that also carries
                    // a msg_id would show both toasts and still start the countdown.
                    if(result!=null && result.status==-1){
                        toast(this@LoginActivity, "请输入正确的手机号")
                    }
                    if(result!=null && result.msg_id.isNotNull()){
                        msg_id= result.msg_id
                        // Starting the timer switches the button to its 重发(n) display for the next
                        // 60 seconds.
                        time?.start()
                        toast(this@LoginActivity, "获取验证码")
                    }
                }

                override fun onError(msg: String?) {
                    Logger.d("test", "请求获取验证码msg:$msg")
                }
            })
    }
    //倒计时
    internal inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Also called directly from onResume and onPause; it only sets the button text and makes
         * the button clickable and enabled again.
         */
        override fun onFinish() { //计时完毕时触发
            tvValidation.text = "获取验证码"
            tvValidation.isClickable = true
            tvValidation.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            //计时过程显示
            tvValidation.isClickable = false
            // Integer division floors the remaining time, so 59400 ms left shows 重发(59); only
            // isClickable is cleared here, and isEnabled is left as it is.
            tvValidation.text = "重发(" + millisUntilFinished / 1000 + ")"
        }
    }


    //检查同意协议是否勾选
    private fun checkSelect(): Boolean {
        // True when the tick image is visible; its starting state comes from the layout.
        return ivSelect.visibility == VISIBLE
    }
    //获取渠道名
    @Throws(PackageManager.NameNotFoundException::class)
     fun getChannelName(): String {
        // Returns empty text unless packageManager, the meta-data bundle and the UMENG_CHANNEL
        // string all exist.
        var channelName = ""
        try {
            if (packageManager != null) {
                // A NameNotFoundException from getApplicationInfo is not caught by the catch below
                // and reaches the caller, as @Throws declares.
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

    override fun start() {

    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean { //监听按键事件
        // Back presses return false without calling super.onKeyDown, so the default back handling
        // there is skipped; every other key goes through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
