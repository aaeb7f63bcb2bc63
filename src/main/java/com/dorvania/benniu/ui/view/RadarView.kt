package com.dorvania.benniu.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

/** The radar sweep of the scan page: its image turns round once start() is called. */
class RadarView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun start() {
        // The pivot at half the width and height turns the image about its centre, one turn every
        // 2 s, linear and endless.
        startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 2000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }
}
