/*
 * Shows the account name. start posts the stored token to the user detail endpoint and writes the
 * returned name into tvName. Because BaseActivity.onCreate calls start and onResume calls it
 * again, the first showing sends two requests. Each later return to the front sends one more.
 */
package com.dorvania.benniu.ui.activity.home

import android.content.Intent
import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.UserDetailBean
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.click
import kotlinx.android.synthetic.main.activity_information.*
import org.json.JSONObject

/** Account settings: the account's name, and the entry that changes it. */
class InformationActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_information

    override fun initData() {
    }

    override fun initView() {
        setTop("账户设置")
        nameLayout.click { startActivity(Intent(this, EditNameActivity::class.java)) }
    }

    /**
     * The name is read again each time the screen comes back, for example after the screen opened
     * from nameLayout closes.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    override fun start() {
        val json = JSONObject()
        // org.json's put removes the key when the value is null, so with no stored token the body
        // is just {}.
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                val response = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // A reply without data, like an error, leaves the previous text in tvName; errors
                // are only logged.
                if (response.data != null) {
                    tvName.text = response.data.name
                }
            }

            override fun onError(msg: String?) {
                Logger.d("test", "用户详情 msg:$msg")
            }
        })
    }
}
