/*
 * Shows nine check items in a three-column grid, each marked selected from its matching SaveUtil
 * flag, plus a progress label computed from those flags. start clears and rebuilds the list and
 * label, and runs on resume and after the button press. Tapping an item opens CheckLookActivity
 * with that item's content as the "data" extra.
 */
package com.dorvania.benniu.ui.activity.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseFragment
import com.dorvania.benniu.bean.PublicBean
import com.dorvania.benniu.ui.activity.blue.CheckLookActivity
import com.dorvania.benniu.ui.adapter.CheckAdapter
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.click

import kotlinx.android.synthetic.main.layout_home_2.*

class Home2Fragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.layout_home_2
    }

    private lateinit var adapter: BluetoothAdapter
    private val mList = mutableListOf<PublicBean>()
    private var mAdapter = CheckAdapter()

    companion object {
        fun newInstance(): Home2Fragment {
            return Home2Fragment()
        }
    }

    override fun initView() {
        rvMine.layoutManager = GridLayoutManager(activity, 3)
        rvMine.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent(activity, CheckLookActivity::class.java)
            // The click position indexes mList directly, since the adapter was given mList in the
            // same order.
            intent.putExtra("data", mList[i].content)
            startActivity(intent)
        }
        // Setting all nine flags true marks every item selected, so the recount gives 0 and the
        // label shows the not-started text.
        btn.click {
            SaveUtil.check1 = true
            SaveUtil.check2 = true
            SaveUtil.check3 = true
            SaveUtil.check4 = true
            SaveUtil.check5 = true
            SaveUtil.check6 = true
            SaveUtil.check7 = true
            SaveUtil.check8 = true
            SaveUtil.check9 = true
            start()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun start() {
        // Clearing first keeps the list at exactly nine items across repeated calls instead of
        // appending duplicates.
        mList.clear()
        mList.add(PublicBean(R.drawable.check1, "电视机", SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2, "插座", SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3, "照明", SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4, "感烟器", SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5, "淋浴头", SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6, "排气扇", SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7, "遥控器", SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check8, "餐巾盒", SaveUtil.check8))
        mList.add(PublicBean(R.drawable.check9, "空调", SaveUtil.check9))
        mAdapter.setList(mList)
        // Each unselected item counts 11%; all nine give 99, shown as 100
        var num = 0
        for (i in 0..mList.size - 1) {
            if (!mList[i].isSelected) {
                num += 11
            }
        }
        // Nine unselected items give 9 × 11 = 99, bumped to 100 so the completed text is shown.
        if (num == 99) {
            num++
        }
        // For example, three unselected items give 33, shown as "已排查33%"; 0 and 100 get fixed
        // texts.
        if (num != 0) {
            if (num != 100) {
                checkNum.text = "已排查${num}%"
            } else {
                checkNum.text = "已排查完成"
            }
        } else {
            checkNum.text = "未开始排查"
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here makes the grid and label reflect the current SaveUtil flags each time
        // the fragment resumes.
        start()
    }

    override fun initData() {
    }
}
