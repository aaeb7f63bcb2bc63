/*
 * Customer service screen: reuses the agreement layout, sets only its title, and loads no data.
 */
package com.dorvania.benniu.ui.activity

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity

class CustomerServiceActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_agreement

    override fun initData() {
    }

    override fun initView() {
        setTop("联系客服")
    }

    override fun start() {
    }
}
