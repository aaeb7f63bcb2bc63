/*
 * Keeps the application context in a static field from process start, for code that has no context
 * of its own.
 */
package com.dorvania.benniu.base

import android.app.Application
import android.content.Context

class BaseApplication : Application() {
    companion object {
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
    }
}
