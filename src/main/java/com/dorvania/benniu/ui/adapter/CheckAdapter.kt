package com.dorvania.benniu.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorvania.benniu.R
import com.dorvania.benniu.bean.PublicBean

/** The checklist's places: icon, name and whether the place is still to check (isSelected). */
class CheckAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_grid) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        // setGone(false) makes the state label visible; MineAdapter uses the same layout and
        // leaves tvState untouched.
        holder.setImageResource(R.id.ivIcon, item.icon).setText(R.id.tvName, item.content)
            .setGone(R.id.tvState, false)
            .setText(R.id.tvState, if (item.isSelected) "待排查" else "已排查")
    }
}
