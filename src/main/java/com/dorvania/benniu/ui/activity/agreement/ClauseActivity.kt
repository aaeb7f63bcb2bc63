package com.dorvania.benniu.ui.activity.agreement

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

/** The user agreement. */
class ClauseActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_agreement

    override fun initData() {
    }

    override fun initView() {
        setTop("用户协议")
        tvContent.setText(R.string.clause)
    }

    override fun start() {
    }
}
