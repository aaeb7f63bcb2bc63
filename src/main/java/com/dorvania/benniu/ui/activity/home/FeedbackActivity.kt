/*
 * Shows a feedback form that checks two fields on a button press. When both are filled it thanks
 * the user and closes. The click handler sends nothing anywhere, and the picture list is never
 * read here.
 */
package com.dorvania.benniu.ui.activity.home

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.core.content.ContextCompat

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.utils.toast
import com.dorvania.benniu.utils.click

import java.util.ArrayList

class FeedbackActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun start() {
    }

    override fun initView() {
        setTop("意见反馈")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.apply {
            setImageDrawable(ContextCompat.getDrawable(this@FeedbackActivity, R.drawable.black_back))
        }
        val download: Button = findViewById(R.id.download)

        download.click {

            // The checks run in order: an empty editText asks for an email, and only then is an
            // empty phone_edit reported. So at most one prompt appears per press.
            if (findViewById<EditText>(R.id.editText).editableText.isNullOrEmpty()){
                toast(this@FeedbackActivity,"请输入邮箱")
            }else if(findViewById<EditText>(R.id.phone_edit).editableText.isNullOrEmpty()){
                toast(this@FeedbackActivity,"请输入手机号")
            }else{
                // Reached only when both fields have text; the toast is shown before finish, so it
                // stays visible after the screen closes.
                toast(this@FeedbackActivity,"谢谢你的反馈")
                finish()
            }
        }
    }

    override fun initData() {
    }

    private val picture: MutableList<String> = ArrayList()


}
