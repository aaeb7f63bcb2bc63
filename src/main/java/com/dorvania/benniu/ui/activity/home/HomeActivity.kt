package com.dorvania.benniu.ui.activity.home

import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.ui.activity.guide.GuidanceActivity
import com.dorvania.benniu.utils.click
import kotlinx.android.synthetic.main.activity_home.*

/** The home screen: the scan and checklist pages, and entries to the user page and the guide. */
class HomeActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_home

    override fun initData() {
    }

    override fun initView() {
        tabScan.click { show(Home1Fragment.newInstance()) }
        tabCheck.click { show(Home2Fragment.newInstance()) }
        tabUser.click { startActivity(Intent(this, UserActivity::class.java)) }
        tabGuide.click { startActivity(Intent(this, GuidanceActivity::class.java)) }
    }

    override fun start() {
        show(Home1Fragment.newInstance())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.homeFrame, fragment).commit()
    }
}
