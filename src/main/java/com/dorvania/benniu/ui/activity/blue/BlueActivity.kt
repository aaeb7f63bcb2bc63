/*
 * Lists the devices on the local network, looks each one up by the first three bytes of its
 * hardware address and shows them in two lists with counters. initView reads the neighbour table
 * into mList through readArp, sends one initMac request per entry, then fills the main list with
 * setList and the counters with setnum; each lookup reply marks its entry and calls both again.
 * The main list holds every entry sorted by type, while the top list gets recognized entries only,
 * at most two. A Handler drives the screen state: message 2 unlocks the main list after initView,
 * and message 1 repeats the Wi-Fi poll every five seconds.
 */
package com.dorvania.benniu.ui.activity.blue

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.bean.ChannelBean
import com.dorvania.benniu.bean.MacBean
import com.dorvania.benniu.bean.PublicBean
import com.dorvania.benniu.bean.WifiContext
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.adapter.Wifi1Adapter
import com.dorvania.benniu.ui.view.CustomGridLayoutManager
import com.dorvania.benniu.utils.APKVersionCodeUtils
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.UDPThread
import com.dorvania.benniu.utils.click

import java.io.BufferedReader
import java.io.FileReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.util.Locale

import org.json.JSONObject

class BlueActivity : BaseActivity() {
    /**
     * Counts of lookup replies with status 1 that carried a model (security) or lacked one
     * (suspicious); both restart at zero on a rescan.
     */
    private var security: Int = 0
    private var suspicious: Int = 0
    /**
     * setnum overwrites this with mList.size, so it ends up holding the total number of listed
     * devices.
     */
    private var unknown: Int = 0
    lateinit var wifiInfo: WifiInfo
    var mData: List<BluetoothDevice> = ArrayList()
    /**
     * Adapter of the full, type-sorted list in wife1List; wifiAdapter below feeds the short list
     * in wifeTopList.
     */
    var wifi1Adapter = Wifi1Adapter()
    var wifiAdapter = Wifi1Adapter()
    private var mList = ArrayList<PublicBean>()
    /**
     * Every recognized device of the current scan; it can grow past the two entries wifiAdapter
     * shows.
     */
    private var wifiList = ArrayList<PublicBean>()
    /**
     * Sorted copy of mList that setList hands to wifi1Adapter, rebuilt on each refresh.
     */
    private var list: MutableList<PublicBean> = ArrayList()
    private var string = ArrayList<String>()
    private val mLists = ArrayList<PublicBean>()
    private var outStr = ""
    private var conStr = ""
    /**
     * Shell command used from Android Q on, in place of reading /proc/net/arp.
     */
    private var IP_CMD = "ip neighbor"

    /**
     * Message 1 re-reads the Wi-Fi state, which posts message 1 again after five seconds; message
     * 2 refreshes the counters, lets the main list scroll and hides the more button, the no-more
     * row and the blur overlay.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                getMyWifiInfo()
            } else if (msg.what == 2) {
                setnum()
                val recycleView: RecyclerView = findViewById(R.id.wife1List)
                (recycleView.layoutManager as CustomGridLayoutManager).setScrollEnabled(true)
                findViewById<CardView>(R.id.more_btn).visibility = View.GONE
                findViewById<LinearLayout>(R.id.no_more).visibility = View.GONE
                findViewById<LinearLayout>(R.id.blurViewLin).visibility = View.GONE
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_blue

    /**
     * readArp must fill mList before the loop, since initMac reads its entry by position, and the
     * adapters are attached first because lookup replies update them.
     */
    override fun initView() {
        setTop("检测完成")
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.let { back ->
            back.setOnClickListener {
                initDialog()
            }
        }
        findViewById<ImageButton>(R.id.toolbar_left_image_back)?.let { back ->
            back.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.black_back))
        }

        val recycleView: RecyclerView = findViewById(R.id.wife1List)

        recycleView.layoutManager = CustomGridLayoutManager(this)
        recycleView.adapter = wifi1Adapter

        val recycleView2: RecyclerView = findViewById(R.id.wifeTopList)

        recycleView2.layoutManager = LinearLayoutManager(this)
        recycleView2.adapter = wifiAdapter
        // Starts the five-second Wi-Fi poll.
        getMyWifiInfo()

        readArp()//获取arp
        // One lookup per entry; replies can arrive in any order, each touching only the entry at
        // its own index.
        for (i in 0 until mList.size) {
            initMac(i)
        }
        setList()
        findViewById<CardView>(R.id.wife1_btn).click {
            // A rescan starts a new device list and clears the others and the counters first, so
            // readArp and the lookups, late ones included, do not append to the previous scan.
            mList = ArrayList()
            list.clear()
            wifiList.clear()
            unknown = 0
            suspicious = 0
            security = 0
            wifi1Adapter.setList(list)
            wifiAdapter.setList(wifiList)
            readArp()//获取arp
            for (i in 0 until mList.size) {
                initMac(i)
            }
            setList()
            setnum()
        }
        // Shows the whole list: the same hiding as message 2, plus a refresh of the list and
        // counters.
        findViewById<CardView>(R.id.more_btn).click {
            findViewById<RecyclerView>(R.id.wife1List).isNestedScrollingEnabled=true
            findViewById<LinearLayout>(R.id.blurViewLin).visibility = View.GONE
            findViewById<CardView>(R.id.more_btn).visibility = View.GONE
            findViewById<LinearLayout>(R.id.no_more).visibility = View.GONE
            setList()
            setnum()
        }

        // Posted rather than run directly, so it runs only after initView has returned.
        val message = Message()
        message.what = 2
        handler.sendMessage(message)


        // Both lists open BlueCompleteActivity with the tapped bean serialized to JSON under the
        // key data.
        wifi1Adapter.setOnItemClickListener(object : Wifi1Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, data: PublicBean) {
                val intent = Intent(this@BlueActivity, BlueCompleteActivity::class.java)
                intent.putExtra("data", Gson().toJson(data))
                startActivity(intent)
            }

        })
        wifiAdapter.setOnItemClickListener(object : Wifi1Adapter.OnItemClickListener {
            override fun onItemClick(pos: Int, view: View, data: PublicBean) {
                val intent = Intent(this@BlueActivity, BlueCompleteActivity::class.java)
                intent.putExtra("data", Gson().toJson(data))
                startActivity(intent)
            }

        })
        setnum()
    }

    /**
     * Fetches the screen text: on success it stores close_content and open_content and shows the
     * latter in openTV; a reply without data leaves both strings empty and the view unchanged, and
     * errors are only logged.
     */
    override fun start() {
        val jsonObject = JSONObject()
        jsonObject.put("app_id", 1)
        jsonObject.put("channel", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "用户详情 json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.wifiContext,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "用户详情 data:$data")
                    val wifiContext: WifiContext =
                        Gson().fromJson(data.toString(), WifiContext::class.java)
                    if (wifiContext.data == null) {
                        return
                    }
                    outStr = wifiContext.data.close_content
                    conStr = wifiContext.data.open_content
                    findViewById<TextView>(R.id.openTV).text = conStr
                }

                override fun onError(msg: String?) {
                    Logger.d("test", "用户详情 msg:$msg")
                }

            })
    }

    /**
     * Requests the channel entry for this flavor with the saved token and only logs isAudit of the
     * first entry; nothing on screen changes and errors are ignored.
     */
    fun getChannels() {
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("app_id", 1)
        jsonObject.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.requestChannel,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "判断会员+++++ data:$data")
                    val channelBean: ChannelBean =
                        Gson().fromJson(data.toString(), ChannelBean::class.java)
                    if (channelBean.data == null) {
                        return
                    }
                    Log.d(TAG, "onSuccess: ++++++++++++++++${channelBean.data.get(0).isAudit}")
                }

                override fun onError(msg: String?) {

                }

            })
    }

    /**
     * Builds the prefix from the first three two-character groups of the entry's content, so
     * 3c:5a:b4:01:02:03 gives 3c-5a-b4, and posts it with the token to ApiConfig.mac. Without a
     * token no request is sent and the entry keeps its type.
     */
    private fun initMac(num: Int) {
        var mac = mList[num].content.substring(0, 2) + "-" + mList[num].content.substring(
            3,
            5
        ) + "-" + mList[num].content.substring(6, 8)
        if (SaveUtil.token == null) {
            return
        }
        val jsonObject = JSONObject()
        jsonObject.put("token", SaveUtil.token)
        jsonObject.put("code", mac)
        // Captures the list this request belongs to, so the reply can tell whether a rescan has
        // replaced mList since.
        val devices = mList
        Logger.d("test", "mac json:$jsonObject")
        OkHttpUtils.getInstance().postJson(
            ApiConfig.mac,
            jsonObject.toString(),
            object : OkHttpUtils.HttpCallBack {
                override fun onSuccess(data: JSONObject) {
                    Logger.d("test", "mac++++++++++++++++++ data:$data")
                    // A reply to an earlier scan is dropped: a rescan starts a new mList.
                    if (devices !== mList) return
                    val macBean = Gson().fromJson(data.toString(), MacBean::class.java)
                    // Status 1 with a model sets type 1, stores the model in price and counts the
                    // entry as secure; status 1 without one sets type 2 and counts it as
                    // suspicious; any other status leaves the entry and counters unchanged but
                    // still refreshes.
                    if (macBean.status == 1) {
                        if (macBean.data == null || macBean.data.model == null) {
                            mList[num].type = 2
                            suspicious++
                        } else {
                            mList[num].type = 1
                            mList[num].price = macBean.data.model
                            security++
                            wifiList.add(mList[num])
                            // wifiList already holds the new entry here, so only the first and
                            // second recognized devices of a scan reach the top list.
                            if (wifiList.size < 3) {
                                wifiAdapter.addData(mList[num])
                            }
                        }
                    }
                    // Each reply re-sorts the whole list, so an entry moves as soon as its type
                    // changes.
                    setnum()
                    setList()
                }

                override fun onError(msg: String?) {
                    Logger.d("test", "mac++++++++++++ msg:$msg")
                }

            })
    }

    /**
     * 刷新mlist
     */
    private fun setList() {
        // sortedBy is stable, so entries of equal type keep their readArp order and lower types
        // come first, for example type 1 entries ahead of type 2 ones.
        list = mList.sortedBy {
            it.type
        }.toMutableList()

        wifi1Adapter.setList(list)
    }

    /**
     * 设置数字
     */
    private fun setnum() {
        unknown = mList.size
        findViewById<TextView>(R.id.num1).text = unknown.toString()
        findViewById<TextView>(R.id.num2).text = suspicious.toString()
        findViewById<TextView>(R.id.num3).text = security.toString()
        // num2, numTv and blue_top all show the suspicious count.
        findViewById<TextView>(R.id.numTv).text = suspicious.toString()
        findViewById<TextView>(R.id.blue_top).text = suspicious.toString()
    }

    private fun discover(IPAddress: String) {
        if (IPAddress != "") {
            val temp = IPAddress.lastIndexOf(".") + 1
            val path = IPAddress.substring(0, temp)
            for (i in 0..255) {
                val ip = path + i
                UDPThread(ip).start()
            }
        }
    }

    /**
     * 读取ARP列表
     */
    private fun readArp() {

        // Before Android Q the kernel table is read directly; from Q on the ip command is run
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val bufferedReader = BufferedReader(FileReader("/proc/net/arp"))
            bufferedReader.use { br ->
                var line = ""
                while (br.readLine()?.also { line = it } != null) {
                    line = line.trim()
                    // Any exception from a line, such as a substring past its end, only drops that
                    // line and reading goes on.
                    try {
                        // The table has fixed columns: the address in characters 0 to 16, the
                        // flags in 29 to 31 and the hardware address in 41 to 62; shorter lines
                        // and any line containing IP in any case, the header among them, are
                        // skipped.
                        if (line.length < 63) continue
                        if (line.uppercase(Locale.US).contains("IP")) continue
                        val IP = line.substring(0, 17).trim()
                        val flag = line.substring(29, 32).trim()
                        val MAC = line.substring(41, 63).trim()
                        if (MAC.contains("00:00:00:00:00:00")) continue
                        Log.d(TAG, "readArp++++++++++++: mac= $MAC ; ip= $IP ;flag= $flag")
                        Log.d(TAG, "readArp++++++++++++: line= $line")
                        mList.add(PublicBean(MAC, IP, flag))
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            try {
                val p = Runtime.getRuntime().exec(IP_CMD)
                // waitFor blocks until the command ends, so exitValue below reads a finished
                // process instead of throwing for a running one.
                p.waitFor()

                // A non-zero exit means the neighbour table could not be read; the outer catch
                // tells the user so, and mList stays as it was.
                if (p.exitValue() != 0) {
                    throw Exception("Unable to access ARP entries")
                }

                val bufferedReader =
                    BufferedReader(InputStreamReader(p.inputStream, "UTF-8"))

                bufferedReader.use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        try {
                            val splitted = line!!.trim().split("\\s+".toRegex()).toTypedArray()
                            if (splitted.size <= 4) {
                                continue
                            }
                            val ip = splitted[0]
                            val mac = splitted[4]
                            // getByName on a literal address parses it without a name lookup;
                            // loopback and link-local neighbours, such as fe80:: addresses, are
                            // left out.
                            val inetAddress = InetAddress.getByName(ip)
                            val isLinkLocal = inetAddress.isLinkLocalAddress
                            val isLoopback = inetAddress.isLoopbackAddress
                            if (isLoopback || isLinkLocal) {
                                continue
                            }
                            mList.add(PublicBean(mac, ip, 0))
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
                showToastFailure(this, "无法读取设备列表")
            }
        }


    }

    /**
     * Runs only while Wi-Fi is on: if it is off no message is posted, and the poll stops until
     * something posts message 1 again.
     */
    @SuppressLint("WifiManagerLeak")
    private fun getMyWifiInfo() {
        val wifiManager = getSystemService(WIFI_SERVICE) as WifiManager;   //判断wifi是否开启
        if (wifiManager.isWifiEnabled) {
            // Kept in the lateinit field, which is assigned only while Wi-Fi is enabled.
            wifiInfo = wifiManager.connectionInfo

            // An "<unknown ssid>" result schedules a retry, any other the next poll: one message 1
            // either way, so the queue does not grow.
            if (wifiInfo.ssid == "<unknown ssid>") {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, 5000)
            } else {
                val message = Message()
                message.what = 1
                handler.sendMessageDelayed(message, 5000)
            }

        }

    }

    override fun onRestart() {
        super.onRestart()
        // Drops every pending message, the queued Wi-Fi poll included, and nothing here posts it
        // again on return.
        handler.removeCallbacksAndMessages(null)
    }

    private fun initDialog() {
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d(TAG, "您按的键是：$keyCode")

        // Back finishes the activity through initDialog and returns false instead of passing the
        // key on; other keys keep the default handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                initDialog()
                return false
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the queue so no delayed message 1 or 2 runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * getChannels is the only work done here.
     */
    override fun initData() {
        getChannels()
    }
}
