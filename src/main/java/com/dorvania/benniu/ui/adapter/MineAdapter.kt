/*
 * Binds each menu PublicBean into the item_grid layout, setting only the icon and label. The
 * tvState view, which CheckAdapter fills, is left as the layout defines it.
 */
package com.dorvania.benniu.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorvania.benniu.R
import com.dorvania.benniu.bean.PublicBean

/** The user page's menu: icon and label. */
class MineAdapter : BaseQuickAdapter<PublicBean, BaseViewHolder>(R.layout.item_grid) {
    override fun convert(holder: BaseViewHolder, item: PublicBean) {
        holder.setImageResource(R.id.ivIcon, item.icon).setText(R.id.tvName, item.content)
    }
}
