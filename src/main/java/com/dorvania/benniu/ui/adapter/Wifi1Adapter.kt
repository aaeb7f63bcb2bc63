/*
 * Binds neighbour-table devices into item_wifi rows. It also offers a click listener that passes
 * on the row's position, view and PublicBean.
 */
package com.dorvania.benniu.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorvania.benniu.R
import com.dorvania.benniu.bean.PublicBean

/** Devices of the network: MAC, IP and what the vendor lookup made of them. */
class Wifi1Adapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_wifi) {
    interface OnItemClickListener {
        fun onItemClick(pos: Int, view: View, data: PublicBean)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) =
        setOnItemClickListener { _, view, position -> listener.onItemClick(position, view, data[position]) }

    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setText(R.id.tvMac, item.content).setText(R.id.tvIp, item.ip).setText(
            R.id.tvType, when (item.type) {
                // price holds the model here. A secure device whose price is null shows the word
                // null after the label, through Kotlin's string template.
                1 -> "安全设备 ${item.price}"
                2 -> "可疑设备"
                else -> "未知设备"
            }
        )
    }
}
