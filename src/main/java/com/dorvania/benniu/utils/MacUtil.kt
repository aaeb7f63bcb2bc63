package com.dorvania.benniu.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.dorvania.benniu.base.BaseApplication

object MacUtil {
    /** This device's IPv4 address on its Wi-Fi connection, "" when there is none. */
    fun getLocalIPAddress(): String {
        val wifiManager = BaseApplication.mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifiManager.connectionInfo?.ipAddress ?: 0
        // 0 means there is no Wi-Fi address.
        if (ip == 0) return ""
        // The int is little-endian, so the low byte is the first octet, e.g. 0x0100A8C0 gives
        // 192.168.0.1.
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }
}
