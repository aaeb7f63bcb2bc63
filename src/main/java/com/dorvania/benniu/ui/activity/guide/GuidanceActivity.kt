/*
 * Shows a static beginner-guide screen, titled "新手指引", with a single long guidance image set on
 * imgView in initView and no data loaded.
 */
package com.dorvania.benniu.ui.activity.guide

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity

class GuidanceActivity : BaseActivity() {
    override fun layoutId(): Int {
        return  R.layout.activity_guidance
    }

    override fun start() {
    }

    override fun initView() {
        setTop("新手指引")
        findViewById<ImageView>(R.id.imgView).setImageDrawable(ContextCompat.getDrawable(this@GuidanceActivity, R.drawable.img_guidance_long))
    }

    override fun initData() {
    }
}
