package com.dorvania.benniu.ui.activity.agreement

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

/** The privacy policy. */
class PrivateActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_agreement

    override fun initData() {
    }

    override fun initView() {
        setTop("隐私协议")
        tvContent.setText(R.string.privacy)
    }

    override fun start() {
    }
}
