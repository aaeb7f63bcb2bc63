/*
 * Lets the user change their display name. start posts the stored token to the user-detail
 * endpoint and fills the name field with the current name. The confirm button sends the field's
 * text to the user-edit endpoint. Only a status of 1 shows a success toast and closes the screen.
 * Both requests only log errors, so a failure leaves the screen open with no message.
 */
package com.dorvania.benniu.ui.activity.home

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.UserDetailBean
import com.dorvania.benniu.bean.UserEdit
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.isNotNull
import com.dorvania.benniu.utils.click

import org.json.JSONObject

class EditNameActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_edit_name
    }

    override fun start() {
        val json = JSONObject()
        // The token is read from SaveUtil at call time; nothing here checks that one is stored.
        json.put("token", SaveUtil.token)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserDetail, json.toString(),
            object : OkHttpUtils.HttpCallBack {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: JSONObject) {

                    Logger.d("test", "用户详情 data:$data")
                    val mData = Gson().fromJson(data.toString(), UserDetailBean::class.java)

                    if (mData.data != null) {
                        // The field is filled only when the response has a data object; otherwise
                        // it keeps whatever the layout or user put there.
                        findViewById<EditText>(R.id.evName).setText(mData.data.name)
                    }

                }

                override fun onError(msg: String?) {
                    Logger.d("test", "用户详情 msg:$msg")
                }
            })
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvConfirm).click {
            val nickName =
                arrayOf(
                    findViewById<EditText>(R.id.evName).text.toString()
                )
            if (nickName.isNotNull()) {
                // The text is read from the field again at click time, so the value sent is the
                // field's current content.
                editName(
                    findViewById<EditText>(R.id.evName).text.toString()

                )
            }
        }

        findViewById<ImageButton>(R.id.toolbar_back).click {
            finish()
        }
    }

    override fun initData() {
    }


    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // org.json's put with a null value removes the key, so the request body carries only token
        // and name.
        json.put("avatar", null)
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestUserEdit,
            json.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val mData = Gson().fromJson(data.toString(), UserEdit::class.java)
                    // Status 1 is the only success case; any other status does nothing, so the
                    // screen stays open and the user gets no feedback.
                    when (mData.status) {
                        1 -> {
                            showToastSuccess(this@EditNameActivity, "修改成功")
                            finish()
                        }
                        else -> {

                        }
                    }
                }

                // Network or parse errors are only logged; the user's edit stays in the field so
                // they can press confirm again.
                override fun onError(msg: String?) {
                    Logger.d("test", "用户详情 msg:$msg")
                }
            })
    }
}
