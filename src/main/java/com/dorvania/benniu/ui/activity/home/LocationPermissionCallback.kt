/*
 * Handles the location request from home_bt. Only when every requested permission is granted does
 * it refresh the Wi-Fi state and post message 10, which makes the fragment open WaitActivity. A
 * denial shows a toast, and a permanent denial also opens the app's permission settings.
 */
package com.dorvania.benniu.ui.activity.home

import android.os.Message

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.toast

class LocationPermissionCallback(val fragment: Home1Fragment) : OnPermissionCallback {

    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            fragment.getMyWifiInfo()
            var message = Message()
            message.what = 10
            fragment.handler.sendMessage(message)
        }
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        if (never) {
            fragment.toast("请打开定位权限")
            // 如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(fragment.activity, permissions)
        } else {
            fragment.toast("请打开定位权限")
            Logger.d("TAG", "onDenied: +++++++++++1")
        }
    }
}
