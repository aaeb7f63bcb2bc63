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

    // The pages are built once with the activity and reused on every tab switch.
    private val pages = listOf(Home1Fragment.newInstance(), Home2Fragment.newInstance())

    override fun initView() {
        // The indices follow the order in which start adds the pages.
        tabScan.click { show(pages[0]) }
        tabCheck.click { show(pages[1]) }
        tabUser.click { startActivity(Intent(this, UserActivity::class.java)) }
        tabGuide.click { startActivity(Intent(this, GuidanceActivity::class.java)) }
    }

    override fun start() {
        // Both pages are added once, with the second hidden. show only toggles visibility, so
        // neither page is recreated.
        supportFragmentManager.beginTransaction().add(R.id.homeFrame, pages[0]).add(R.id.homeFrame, pages[1]).hide(pages[1]).commit()
    }

    /** The pages stay alive while hidden: the scan page's handlers keep running on its view. */
    private fun show(page: Fragment) {
        supportFragmentManager.beginTransaction().hide(pages[0]).hide(pages[1]).show(page).commit()
    }
}
