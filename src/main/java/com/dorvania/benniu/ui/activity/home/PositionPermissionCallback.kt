/*
 * Handles the location request from home_close_bt. A full grant only reruns getMyWifiInfo, which
 * adds one more 5 s refresh chain, and does not open WaitActivity. Denials get the same toast and
 * settings handling as LocationPermissionCallback.
 */
package com.dorvania.benniu.ui.activity.home

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.toast

class PositionPermissionCallback(val fragment: Home1Fragment) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        if (all) {
            fragment.getMyWifiInfo()
        }
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
        if (never) {
            fragment.toast("请打开位置权限")
            // 如果是被永久拒绝就跳转到应用权限系统设置页面
            XXPermissions.startPermissionActivity(fragment.activity, permissions)
        } else {
            fragment.toast("请打开位置权限")
            Logger.d("TAG", "onDenied: +++++++++++1")
        }
    }
}
