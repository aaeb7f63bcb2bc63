/*
 * Runs a local network scan screen. While Wi-Fi reports a connection, getMyWifiInfo starts one
 * UDPThread per last octet of the device's address, rebuilds mList from the kernel neighbour table
 * and reschedules itself every 5 s through handler. Meanwhile imgHandler cycles four images every
 * 100 ms and on two of those steps raises num toward mList.size, so the shown count climbs
 * gradually. The no-argument Handler constructor binds both handlers to the looper of the thread
 * that builds the fragment, so mList is written and read on one thread.
 */
package com.dorvania.benniu.ui.activity.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseFragment
import com.dorvania.benniu.bean.PublicBean
import com.dorvania.benniu.ui.activity.blue.WaitActivity
import com.dorvania.benniu.utils.MacUtil
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.UDPThread

import kotlinx.android.synthetic.main.layout_home_1.*

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.nio.charset.StandardCharsets
import java.util.Locale

class Home1Fragment : BaseFragment() {

    private var adapter: BluetoothAdapter? = null
    companion object {
        fun newInstance(): Home1Fragment {
            return Home1Fragment()
        }
    }


    /**
     * Count shown in textNum. It grows by one per eligible frame step and stops at mList.size; it
     * is never reset, so a shrinking list can leave it above the new size.
     */
    private var num = 0
    /**
     * Command used from API 29 on. Each output line is read as "<ip> dev <iface> lladdr <mac>
     * <state>", which puts the IP at token 0 and the MAC at token 4.
     */
    private var IP_CMD = "ip neighbor"
    /**
     * Devices from the latest neighbour-table read. readArp clears and refills it on every pass,
     * and imgHandler compares num against its size.
     */
    private val mList = ArrayList<PublicBean>()

    override fun layoutId() = R.layout.layout_home_1

    override fun initData() {
    }

    override fun start() {

    }


    override fun initView() {
      val typeface =   Typeface.createFromAsset(activity!!.assets,"fonts/douyu.ttf")
        text1.typeface = typeface
        text2.typeface = typeface
        text3.typeface = typeface
        textNum.typeface = typeface
        testingNo.typeface = typeface
        radarView.start()
        // The frame cycle runs from the moment the page is shown.
        imgHandler.sendEmptyMessage(2)

        // 申请定位权限后获取WiFi信息并进入等待页
        home_bt.click() {
            XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(LocationPermissionCallback(this))
        }

        // 申请定位权限后重新获取WiFi信息
        home_close_bt.click() {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .permission(Permission.ACCESS_FINE_LOCATION)
                    .request(PositionPermissionCallback(this))
        }
    }

    /**
     * Message 1 is getMyWifiInfo's own 5 s repeat. Message 10 is posted by
     * LocationPermissionCallback.
     */
    var handler: Handler = object : Handler() {
        // 子类必须重写此方法,接受数据
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 此处可以更新UI
            when (msg.what) {
                1 -> {
                    getMyWifiInfo()
                }
                10->{
                    startActivityForResult(Intent(activity, WaitActivity::class.java), 2)
                    // Each frame step only continues by posting the next one, so clearing the
                    // queue ends the loop until message 2 is sent again.
                    imgHandler.removeCallbacksAndMessages(null)
                }

            }
        }

    }

    /**
     * Shows the open or closed layout from the Wi-Fi state, and when connected sweeps the subnet
     * and reloads mList. Every call queues one more message 1, so each call, including calls from
     * the permission callbacks, starts its own 5 s repeat chain.
     */
    @SuppressLint("WifiManagerLeak")
    fun getMyWifiInfo() {
        val wifiManager = activity!!
                .getSystemService(Context.WIFI_SERVICE)
                as WifiManager
        val ipObj: WifiInfo?
        if (wifiManager.isWifiEnabled) {
            ipObj = wifiManager.connectionInfo
            // connectionInfo returns placeholder values when not associated: an unknown SSID, IP 0
            // and -1 for speed and frequency. Any one field differing from its placeholder counts
            // as connected. The tx/rx link speeds exist from API 29 on only.
            if (null != ipObj && (ipObj.ssid != "<unknown ssid>" || ipObj.ipAddress != 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (ipObj.txLinkSpeedMbps != -1 || ipObj.rxLinkSpeedMbps != -1) ||
                        ipObj.frequency != -1)) {
                //wifi 开启
                val openLayout:RelativeLayout = view!!.findViewById(R.id.openLin)
                openLayout.visibility = View.VISIBLE
                var closeLayout:LinearLayout = view!!.findViewById(R.id.closeLin)
                closeLayout.visibility = View.GONE
                // The address comes from MacUtil, not from ipObj.ipAddress, and it supplies the
                // prefix for discover.
                val WifiIp = MacUtil.getLocalIPAddress()
                //通过Ip获取网段
                discover(WifiIp)
                // Runs in the same call right after the threads start, so it reads whatever the
                // table holds at that moment. Later changes are picked up on the next 5 s pass.
                readArp()
            } else {
                //wifi 不可用
                var closeLayout:LinearLayout = view!!.findViewById(R.id.closeLin)
                closeLayout.visibility = View.VISIBLE
                val openLayout:RelativeLayout = view!!.findViewById(R.id.openLin)
                openLayout.visibility = View.GONE
            }
        } else {
            //wifi .关闭
            var closeLayout:LinearLayout = view!!.findViewById(R.id.closeLin)
            closeLayout.visibility = View.VISIBLE
            val openLayout:RelativeLayout = view!!.findViewById(R.id.openLin)
            openLayout.visibility = View.GONE
        }

        //循环
        val message = Message()
        // Posted on every branch, so the check keeps repeating with Wi-Fi off and the screen
        // switches to the open layout once a connection appears.
        message.what = 1
        handler.sendMessageDelayed(message, 5000)
    }

    /**
     * Runs synchronously on the handler's thread and swallows every failure, keeping whatever
     * entries were added before the failure. Since the list is cleared first, that may be none.
     */
    private fun readArp() {
        //获取ARP列表：API 29以下读取/proc/net/arp，否则执行ip neighbor命令
        try {
            mList.clear()
            var br: BufferedReader?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val p = Runtime.getRuntime().exec(IP_CMD)
                    // waitFor blocks until the command exits. A non-zero exit throws into the
                    // catch below, which leaves mList empty.
                    p.waitFor()
                    val exitValue = p.exitValue()
                    if (exitValue != 0) {
                        throw Exception("Unable to access ARP entries")
                    }

                    val reader = BufferedReader(InputStreamReader(p.inputStream, StandardCharsets.UTF_8))
                    while (true) {
                        val line = reader.readLine()
                        if (line != null) {
                            try {
                                val tokens = line.trim().split("\\s+".toRegex()).toTypedArray()
                                // Lines such as "<ip> dev <iface> FAILED" have only four tokens
                                // and are skipped.
                                if (tokens.size > 4) {
                                    val ipAddressString = tokens[0]
                                    val macAddressString = tokens[4]
                                    try {
                                        val address: InetAddress = InetAddress.getByName(ipAddressString)
                                        // Link-local neighbours, such as IPv6 link-local entries,
                                        // and loopback addresses are left out.
                                        if (!address.isLinkLocalAddress && !address.isLoopbackAddress) {
                                            mList.add(PublicBean(macAddressString,ipAddressString, 0))
                                        }
                                    }catch (e:Exception){

                                    }
                                }
                            } catch (ignored: Exception) {
                            }
                        } else {
                            reader.close()
                            break
                        }
                    }
                } catch (e: Exception) {
                }


            } else {
                // /proc/net/arp is a fixed-width table with a header row. The substrings cut out
                // the IP, flags and hardware-address columns.
                br = BufferedReader(FileReader("/proc/net/arp"))
                var line = ""
                while (br.readLine()?.also { line = it } != null) {
                    try {
                        line = line.trim()
                        // A row shorter than 63 characters cannot hold the whole hardware-address
                        // column, and substring would throw.
                        if (line.length < 63) continue
                        if (line.toUpperCase(Locale.US).contains("IP")) continue
                        var ip = line.substring(0, 17).trim()
                        var flag = line.substring(29, 32).trim()
                        var mac = line.substring(41, 63).trim()
                        // An all-zero hardware address marks an entry that was never resolved.
                        if (mac.contains("00:00:00:00:00:00")) continue
                        mList.add(PublicBean(mac,ip, flag))
                    } catch (ignored: Exception) {
                    }
                }
                br.close()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Starts 256 UDPThreads, one for each final octet from 0 to 255. None are joined, so they keep
     * running after discover returns.
     */
    private fun discover(wifiIp: String) {
        if (wifiIp != "") {
            // Keeps everything up to and including the last dot. For example, if the last dot is
            // at index 9, ipLen is 10 and head holds those ten characters, so the targets are
            // head+0 through head+255.
            val ipLen = wifiIp.lastIndexOf(".") + 1
            var head = wifiIp.substring(0, ipLen)
            for (i in 0..255) {
                var s = head + i
                val udpThread = UDPThread(s)
                udpThread.start()
            }
        }


    }

    /**
     * Frame loop 2→3→4→5→2 with 100 ms between steps, about 400 ms per cycle. Each step loads the
     * next image into openIV and posts the following step.
     */
    var imgHandler: Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 此处可以更新UI
            when (msg.what) {
                2 -> {
                    Glide.with(activity!!).load(R.drawable.check_img2).into(view!!.findViewById<ImageView>(R.id.openIV))

                    val message = Message()
                    message.what = 3
                    sendMessageDelayed(message, 100)
                }
                3->{
                    // With at least 3 entries the count advances once per cycle; with fewer than 3
                    // it never moves. For example, with 5 entries num reaches 5 after five cycles,
                    // roughly 2 s.
                    if (mList.size >= 3) {
                        if (num < mList.size) {
                            num += 1
                            var textNum: TextView = view!!.findViewById(R.id.textNum)
                            textNum.setText("" + num )
                        }
                    }

                    Glide.with(activity!!).load(R.drawable.check_img3).into(view!!.findViewById<ImageView>(R.id.openIV))

                    val message = Message()
                    message.what = 4
                    sendMessageDelayed(message, 100)
                }
                4->{
                    Glide.with(activity!!).load(R.drawable.check_img4).into(view!!.findViewById<ImageView>(R.id.openIV))

                    val message = Message()
                    message.what = 5
                    sendMessageDelayed(message, 100)
                }
                5->{
                    // Above 10 entries the count also advances here, so twice per cycle. For
                    // example, 12 entries are counted in six cycles, roughly 2.4 s.
                    if (mList.size > 10) {
                        if (num < mList.size) {
                            num += 1
                            var textNum: TextView = view!!.findViewById(R.id.textNum)
                            textNum.setText("" + num )
                        }
                    }

                    Glide.with(activity!!).load(R.drawable.check_img1).into(view!!.findViewById<ImageView>(R.id.openIV))
                    val message = Message()
                    message.what = 2
                    sendMessageDelayed(message, 100)

                }
                else ->{
                    // Any other code shows the first image and reveals home_bt without posting a
                    // further step.
                    Glide.with(activity!!).load(R.drawable.check_img1).into(view!!.findViewById<ImageView>(R.id.openIV))
                    view!!.findViewById<ImageView>(R.id.home_bt).visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 5 s refresh and the frame cycle so neither calls view!! after the view is gone.
        handler.removeCallbacksAndMessages(null)
        imgHandler.removeCallbacksAndMessages(null)
    }
}
