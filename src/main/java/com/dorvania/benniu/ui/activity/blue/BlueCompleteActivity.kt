/*
 * Shows the details of one scanned device. initView parses the PublicBean passed in and fills in
 * the MAC, IP, model and a type label. Nothing is fetched, so initData and start stay empty.
 */
package com.dorvania.benniu.ui.activity.blue

import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.PublicBean
import kotlinx.android.synthetic.main.activity_blue_complete.*

/** One device of the scan, handed over as JSON in the extra "data". */
class BlueCompleteActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_blue_complete

    override fun initData() {
    }

    override fun initView() {
        setTop("设备详情")
        // The "data" extra must be present: without it fromJson returns null and the next line
        // throws.
        val device = Gson().fromJson(intent.getStringExtra("data"), PublicBean::class.java)
        tvMac.text = device.content
        tvIp.text = device.ip
        tvModel.text = device.price ?: "未知型号"
        tvType.text = when (device.type) {
            1 -> "安全设备"
            2 -> "可疑设备"
            else -> "未知设备"
        }
    }

    override fun start() {
    }
}
