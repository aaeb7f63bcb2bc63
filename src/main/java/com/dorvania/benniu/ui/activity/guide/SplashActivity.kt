/*
 * Runs the launch screen. It requests open-screen settings, shows the returned image, waits the
 * returned time, and then routes the user. A network error falls back to a fixed three-second
 * wait. After the wait, checkServicePrivate may require the terms dialog. getChannel then picks
 * the web, home or login screen from is_open and the stored token.
 */
package com.dorvania.benniu.ui.activity.guide

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import coil.load
import coil.size.Scale

import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.bean.openBean
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.ui.activity.home.WebActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import com.dorvania.benniu.ui.view.ServiceDialog
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.isNotNull

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Filled from the response before the delayed check runs, and read later by getChannel; it
     * stays 0 if the request fails or returns no data.
     */
    var is_open = 0
    /**
     * Passed to WebActivity as the "urls" extra when is_open is 1.
     */
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getTime()

    }


    private fun getTime() {

        val json = JSONObject()
        // The request body is {"app_id":1}; the response is parsed as openBean.
        json.put("app_id", 1)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestOpenTime, json.toString(), object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("", "getTime++++++++++++++++++++++$data")
                    val mData = Gson().fromJson(data.toString(), openBean::class.java)
                    var splash_url = ""
                    // Used when the response has no data object, so such a response still waits
                    // three seconds before routing.
                    var time = 3000
                    if (mData.data != null) {
                        // open_time is multiplied by 1000, so it is read as seconds; for example
                        // open_time 2 gives a 2000 ms wait.
                        time = mData.data.open_time * 1000
                        is_open = mData.data.is_open
                        if (mData.data.url != null) {
                            url = mData.data.url
                        }
                        findViewById<ImageView>(R.id.splash_img).apply {
                            splash_url = mData.data.open_image
                            // The bundled splash drawable is shown while the image loads and if it
                            // fails, so the screen is never blank.
                            load(splash_url) {
                                crossfade(true)
                                placeholder(R.drawable.splash)
                                error(R.drawable.splash)
                                scale(Scale.FILL)
                            }
                        }
                    }
                    // The delay runs whether or not data was present, so a response with null data
                    // goes on to routing with is_open 0 and an empty url.
                    Handler().postDelayed({
                        checkServicePrivate()
                    }, time.toLong())

                }

                override fun onError(msg: String?) {
                    Logger.d("test", "getTime msg:$msg")
                    // On failure no image or settings are applied, and routing uses the defaults
                    // after a fixed 3000 ms.
                    intentTime()
                }
            })
    }

    private fun intentTime() {
        Handler().postDelayed({
            checkServicePrivate()
        }, 3000)
    }

    /**
     * When getPrivate() is true the terms dialog must be accepted before navigation; cancelling
     * closes this screen. Once the user has left it, nothing is shown or opened.
     */
    private fun checkServicePrivate() {
        if (isFinishing) return
        if (SaveUtil.getPrivate()) {
            ServiceDialog(this).builder().setOnClickItemListener(object :
                ServiceDialog.OnClickItemListener {
                override fun onItemClick() {
                    SaveUtil.setPrivate(true)
                    getChannel()
                }
            }).setOnCancelListener(object : ServiceDialog.OnCancelClickListener {
                override fun onCancelClick() {
                    finish()
                }
            }).show()
        } else {
            getChannel()
        }
    }

    private fun getChannel() {

        // The is_open value is stored so other screens can read it, even when it kept its default
        // 0.
        SaveUtil.setExamine(is_open)
        // is_open 1 takes priority over login state and sends the user to the web page, whether or
        // not a token exists.
        if (is_open == 1) {
            startActivity(Intent(this, WebActivity::class.java).putExtra("urls", url))
            finish()
        } else {
            // A stored token skips login and goes straight to HomeActivity; every branch finishes
            // this screen so back does not return to the splash.
            if (isNotNull(SaveUtil.token)) {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }
}
