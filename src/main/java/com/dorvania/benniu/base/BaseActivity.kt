/*
 * Runs each screen's start-up in one place: onCreate sets the layout from layoutId and lets an
 * optional back arrow finish the screen, then calls the three hooks. It also keeps one spinner
 * dialog that can't be cancelled, which showLoading opens and hideLoading closes, plus a title
 * setter and toast helpers for subclasses.
 */
package com.dorvania.benniu.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvania.benniu.R
import com.dorvania.benniu.utils.toast

/**
 * Screens give their layout and fill it in initData, initView and start, called in that order
 * once the layout is set.
 */
abstract class BaseActivity : AppCompatActivity() {
    @JvmField
    val TAG: String = javaClass.simpleName
    /**
     * Set by showLoading and cleared by hideLoading; a second showLoading overwrites it.
     */
    private var loading: Dialog? = null

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // The ?. skips layouts that have no toolbar_left_image_back view.
        findViewById<View>(R.id.toolbar_left_image_back)?.setOnClickListener { finish() }
        initData()
        initView()
        start()
    }

    fun setTop(title: String) {
        findViewById<TextView>(R.id.toolbar_title)?.text = title
    }

    fun showLoading(context: Context) {
        loading = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun hideLoading() {
        // Calling this without an earlier showLoading does nothing, because ?. skips a null
        // dialog.
        loading?.dismiss()
        loading = null
    }

    fun showToastSuccess(context: Context, msg: String) = toast(context, msg)

    fun showToastFailure(context: Context, msg: String) = toast(context, msg)
}
