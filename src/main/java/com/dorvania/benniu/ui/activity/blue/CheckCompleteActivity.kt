/*
 * Shows the result after one item has been checked and offers the next one. initData rebuilds the
 * fixed list of nine items with their saved SaveUtil flags and turns the flags into a percentage.
 * It then picks the layout and toolbar colours from the "type" extra and works out pos, the index
 * of the item to check next. The button either reports that all items are done or opens
 * CheckCameraActivity for the item at pos, and this screen closes in both cases.
 */
package com.dorvania.benniu.ui.activity.blue

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.IndexBean
import com.dorvania.benniu.bean.PublicBean
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_check_complete.*

class CheckCompleteActivity : BaseActivity() {
    private var dataBean: IndexBean.DataBean? = null
    private var place: String? = null
    private var num: Int = 0
    private var state: Int = 0
    private var pos = 0
    private var type: String? = null
    // The order matters: the indices line up with SaveUtil.check1 to check9 and are what pos
    // points into. The names are the same strings CheckLookActivity switches on.
    private val mList: MutableList<PublicBean> = ArrayList<PublicBean>()
    // Holds the indices of items whose isSelected is true, in list order.
    private val numList: MutableList<Int> = ArrayList<Int>()
    override fun initData() {
        mList.add(PublicBean(R.drawable.check1, "电视机", SaveUtil.check1))
        mList.add(PublicBean(R.drawable.check2, "插座", SaveUtil.check2))
        mList.add(PublicBean(R.drawable.check3, "照明", SaveUtil.check3))
        mList.add(PublicBean(R.drawable.check4, "感烟器", SaveUtil.check4))
        mList.add(PublicBean(R.drawable.check5, "淋浴头", SaveUtil.check5))
        mList.add(PublicBean(R.drawable.check6, "排气扇", SaveUtil.check6))
        mList.add(PublicBean(R.drawable.check7, "遥控器", SaveUtil.check7))
        mList.add(PublicBean(R.drawable.check8, "餐巾盒", SaveUtil.check8))
        mList.add(PublicBean(R.drawable.check9, "空调", SaveUtil.check9))
        // Each unselected item adds 11, so three unselected items give 33%. With all nine
        // unselected, the resulting 99 is raised to 100 below.
        for (i in 0..mList.size - 1) {
            if (!mList[i].isSelected) {
                num += 11
            } else {
                numList.add(i)
            }
        }
        if (num == 99) {
            num += 1
        }
        findViewById<TextView>(R.id.numTv).text = "$num%"
        if (intent != null) {
            place = intent.getStringExtra("data")
            setTop(place!!)
            type = intent.getStringExtra("type")
            // Any type other than "suspicious", including a missing one, gets the complete layout
            // with the coloured toolbar.
            if (type == "suspicious") {
                findViewById<LinearLayout>(R.id.suspicious).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complete).visibility = View.GONE
                findViewById<ImageView>(R.id.completeIV).visibility = View.GONE
                findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.black_back))
                findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.black))
            } else {
                findViewById<LinearLayout>(R.id.suspicious).visibility = View.GONE
                findViewById<LinearLayout>(R.id.complete).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.completeIV).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.toolbar_left_image_back)?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.write_back))
                findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(ContextCompat.getColor(this, R.color.bt_color))
                findViewById<TextView>(R.id.toolbar_title)?.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }
        // The first selected item comes next when there is one. Otherwise pos is the index just
        // after the item named place: 排气扇 at index 5 gives 6, and the last item 空调 gives 9, equal
        // to mList.size. A place that matches no item leaves pos at 0.
        if (numList.size > 0) {
            pos = numList[0]
        } else
            for (j in 0..mList.size - 1) {
                if (place == mList[j].content)
                    pos = j + 1
            }
    }

    override fun layoutId(): Int {
        return R.layout.activity_check_complete
    }

    override fun initView() {
        home_bt.click {
            // A pos equal to the list size means no item follows, so only a toast is shown; the
            // activity finishes either way.
            if (pos == mList.size) {
                toast(this, "你已全部排查完成")
            } else {
                val intent = Intent(this, CheckCameraActivity::class.java)
                // This goes straight to the camera screen for the next item, without passing
                // through CheckLookActivity.
                intent.putExtra("data", mList[pos].content)
                startActivity(intent)
            }
            finish()
        }
    }

    override fun start() {

    }
}
