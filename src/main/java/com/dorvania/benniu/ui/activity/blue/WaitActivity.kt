/*
 * Shows a progress bar that fills over five seconds, then opens BlueActivity and closes itself.
 * initView starts the bar's animation and posts a delayed message to the handler field at the same
 * moment. When the message arrives, the handler does the navigation. onDestroy clears any message
 * still pending.
 */
package com.dorvania.benniu.ui.activity.blue

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.white.progressview.HorizontalProgressView
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity

class WaitActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_wait
    }

    override fun start() {
    }

    override fun initView() {
        setTop("")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.apply {
            setImageDrawable(ContextCompat.getDrawable(this@WaitActivity, R.drawable.write_back))
        }
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setBackgroundColor(ContextCompat.getColor(this@WaitActivity, R.color.bt_color))
        }
        findViewById<TextView>(R.id.toolbar_title)?.apply {
            setTextColor(ContextCompat.getColor(this@WaitActivity, R.color.white))
        }
        // The bar goes from 0 to 100 over 5000 ms, the same delay as the message below, so
        // navigation happens as the bar reaches full.
        findViewById<HorizontalProgressView>(R.id.progress).setProgressInTime(
            0,
            100,
            5000L
        )
        // what = 1 is the only case the handler acts on; any other value would be ignored.
        var msg = Message()
        msg.what = 1
        handler.sendMessageDelayed(msg, 5000)

    }

    override fun initData() {

    }

    /**
     * Created with the no-argument constructor when the activity is constructed, so it delivers on
     * the looper of the thread that builds the activity.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1->{
                        startActivityForResult(
                            Intent(
                                this@WaitActivity,
                                BlueActivity::class.java
                            ), 2
                        )
                        // This screen is removed from the back stack, so pressing back from
                        // BlueActivity does not return here.
                        finish()
                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending what = 1 message, so leaving before the five seconds end does not open
        // BlueActivity.
        handler.removeCallbacksAndMessages(null)
    }
}
