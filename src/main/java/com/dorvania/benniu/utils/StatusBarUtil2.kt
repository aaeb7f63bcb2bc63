package com.dorvania.benniu.utils

import android.app.Activity
import android.graphics.Color

/** Lets the screen's own top bar show through a transparent status bar. */
class StatusBarUtil2 private constructor(private val activity: Activity) {
    companion object {
        fun with(activity: Activity) = StatusBarUtil2(activity)
    }

    fun init() {
        // Only the colour is set; whether content draws beneath the bar depends on the window's
        // flags.
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}
