package com.dorvania.benniu.ui.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A list whose scrolling can be switched off, so that it stays inside the page's own scroll. */
class CustomGridLayoutManager(context: Context) : LinearLayoutManager(context) {
    /**
     * Scrolling starts disabled, and the list never scrolls itself until setScrollEnabled(true).
     */
    private var isScrollEnabled = false

    fun setScrollEnabled(flag: Boolean) {
        isScrollEnabled = flag
    }

    override fun canScrollVertically() = isScrollEnabled && super.canScrollVertically()
}
