package com.dorvania.benniu.ui.activity.agreement

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import kotlinx.android.synthetic.main.activity_agreement.*

/** The user agreement; PrivateActivity shows the privacy policy the same way. */
open class ClauseActivity(private val top: String = "用户协议", private val text: Int = R.string.clause) : BaseActivity() {
    // Every constructor parameter has a default, which gives the no-argument constructor the
    // system needs. Subclasses pass their own title and text.
    override fun layoutId() = R.layout.activity_agreement

    override fun initData() {
    }

    override fun initView() {
        setTop(top)
        tvContent.setText(text)
    }

    override fun start() {
    }
}
