/*
 * Tests the home page's scan panel and the device list under Robolectric. wifi() sets the Wi-Fi
 * state and connection info on the WifiManager shadow. neighbours() points the page's IP_CMD at
 * cat of a temp file by reflection, and scanPage() stores a token and opens HomeActivity with its
 * Home1Fragment. Tests click, wait with waitFor while FakeServer answers on its own threads, then
 * check panels, counts, list sizes, /api/mac requests and started activities.
 */
package com.dorvania.benniu

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.benniu.ui.activity.blue.BlueActivity
import com.dorvania.benniu.ui.activity.blue.BlueCompleteActivity
import com.dorvania.benniu.ui.activity.blue.WaitActivity
import com.dorvania.benniu.ui.activity.guide.GuidanceActivity
import com.dorvania.benniu.ui.activity.home.Home1Fragment
import com.dorvania.benniu.ui.activity.home.Home2Fragment
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.ui.activity.home.UserActivity
import com.dorvania.benniu.utils.SaveUtil
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = FakeServer()

    /** The neighbour table the page reads: a file given to the command it runs instead of "ip neighbor". */
    private fun neighbours(page: Any, vararg lines: String) {
        // Lines follow the ip neighbor output format: address, dev, interface, lladdr, MAC, state.
        // The FAILED line in a test below has no MAC.
        val table = File.createTempFile("neigh", ".txt").apply { writeText(lines.joinToString("\n")) }
        // getDeclaredField sees only fields declared by the page's own class. The command must be
        // swapped before the page runs it, so the BlueActivity tests call this on controller.get()
        // before setup(), which creates the activity.
        page.javaClass.getDeclaredField("IP_CMD").apply { isAccessible = true }.set(page, "cat ${table.path}")
    }

    private fun wifi(on: Boolean) {
        val manager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        manager.isWifiEnabled = on
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("home")
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"))
        shadowOf(manager).setConnectionInfo(info)
    }

    private fun scanPage(): Pair<HomeActivity, Home1Fragment> {
        SaveUtil.setToken("t1")
        val home = open(HomeActivity::class.java)
        return home to home.supportFragmentManager.fragments.filterIsInstance<Home1Fragment>().single()
    }

    private fun Fragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeShowsBothPagesAndOpensUserAndGuide() {
        val (home, scan) = scanPage()
        assertTrue(scan.isVisible)
        home.tabCheck.performClick()
        waitFor { home.supportFragmentManager.fragments.filterIsInstance<Home2Fragment>().single().isVisible }
        home.tabUser.performClick()
        next(home, UserActivity::class.java)
        home.tabGuide.performClick()
        val guide = next(home, GuidanceActivity::class.java)
        assertEquals("新手指引", guide.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertNotNull(guide.findViewById<ImageView>(R.id.imgView).drawable)
    }

    @Test
    fun leavingHomeStopsTheFrameCycle() {
        SaveUtil.setToken("t1")
        // There is no assertion: the test fails only if something the destroyed page left queued
        // throws while the looper runs for 1000 ms.
        Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop().destroy()
        idle(1000)
    }

    @Test
    fun scanWithWifiOnOpensTheWaitPageThenTheDeviceList() {
        wifi(true)
        // The permissions are granted up front, so the stub's request reports them granted without
        // adding its fragment.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val (home, scan) = scanPage()
        scan.requireView().findViewById<View>(R.id.home_bt).performClick()
        assertTrue(scan.visible(R.id.openLin))
        val wait = next(home, WaitActivity::class.java)
        waitFor { wait.isFinishing }
        next(wait, BlueActivity::class.java)
    }

    @Test
    fun wifiOffShowsTheClosedPanelAndRecheckCountsDevices() {
        wifi(false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val (_, scan) = scanPage()
        // There are three wlan0 entries, one REACHABLE and two STALE; textNum must end at 3,
        // counting all of them.
        neighbours(scan, "10.0.0.2 dev wlan0 lladdr 00:03:93:11:22:33 REACHABLE",
            "10.0.0.3 dev wlan0 lladdr aa:bb:cc:11:22:33 STALE", "10.0.0.4 dev wlan0 lladdr aa:bb:cc:11:22:44 STALE")
        scan.requireView().findViewById<View>(R.id.home_close_bt).performClick()
        assertTrue(scan.visible(R.id.closeLin))
        wifi(true)
        scan.requireView().findViewById<View>(R.id.home_close_bt).performClick()
        assertTrue(scan.visible(R.id.openLin))
        waitFor { scan.requireView().findViewById<TextView>(R.id.textNum).text == "3" }
    }

    @Test
    fun deniedLocationToastsAndOpensSettingsWhenDeniedForGood() {
        // No permission is granted here, so the stub's request leaves its RequestFragment in the
        // scan fragment's child manager, where it is found by TAG.
        val (home, scan) = scanPage()
        scan.requireView().findViewById<View>(R.id.home_bt).performClick()
        val request = scan.childFragmentManager.findFragmentByTag(XXPermissions.RequestFragment.TAG)!!
        val asked = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The results array is ignored: the fragment rechecks both permissions, which are still
        // ungranted. Because no rationale is due, never is true, so the page is expected to toast
        // and open the app's details settings.
        request.onRequestPermissionsResult(1, asked, intArrayOf(-1, -1))
        assertEquals("请打开定位权限", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun deviceListClassifiesByTheServersAnswerAndRescansWithoutDoubling() {
        SaveUtil.setToken("t1")
        server.answers["/api/wifi_context"] = """{"data":{"open_content":"已连接","close_content":"未连接"}}"""
        // route runs on the server's threads. An /api/mac request with 00-03-93 in its payload
        // gets the model Apple, any other /api/mac request gets status 1 without data, and other
        // paths fall through to answers.
        server.route = { path, payload ->
            if (path == "/api/mac" && payload.contains("00-03-93")) """{"status":1,"data":{"model":"Apple"}}"""
            else if (path == "/api/mac") """{"status":1}""" else null
        }
        // The activity is built but not created, so IP_CMD is swapped before setup() runs
        // onCreate.
        val controller = Robolectric.buildActivity(BlueActivity::class.java)
        // Only the two wlan0 lines with a MAC are expected to be listed: num1 reads 2 and
        // wife1List has two rows, so the FAILED and lo lines are dropped.
        neighbours(controller.get(), "10.0.0.2 dev wlan0 lladdr 00:03:93:11:22:33 REACHABLE",
            "10.0.0.3 dev wlan0 lladdr aa:bb:cc:11:22:33 STALE", "10.0.0.4 dev wlan0 FAILED ", "127.0.0.1 dev lo lladdr 00:00:00:00:00:01 PERMANENT")
        val blue = controller.setup().get()
        fun text(id: Int) = blue.findViewById<TextView>(id).text.toString()
        fun count(id: Int) = blue.findViewById<RecyclerView>(id).adapter!!.itemCount
        // Each listed device gets one /api/mac request, two in all; the wait covers both replies
        // and the wifi_context text.
        waitFor { text(R.id.num2) == "1" && text(R.id.num3) == "1" && text(R.id.openTV) == "已连接" }
        assertEquals(listOf("2", "1", "1"), listOf(text(R.id.num1), text(R.id.numTv), text(R.id.blue_top)))
        assertEquals(listOf(2, 1), listOf(count(R.id.wife1List), count(R.id.wifeTopList)))
        // The MAC's first three octets are sent as code, separated by dashes.
        assertTrue(server.sent("/api/mac").any { it.contains("\"code\":\"00-03-93\"") })

        blue.findViewById<View>(R.id.wife1_btn).performClick()
        // The rescan adds two requests, four in all, yet the counts and list sizes stay the same,
        // so new results replace the old ones instead of being added to them.
        waitFor { server.sent("/api/mac").size == 4 && text(R.id.num2) == "1" && text(R.id.num3) == "1" }
        assertEquals(listOf(2, 1), listOf(count(R.id.wife1List), count(R.id.wifeTopList)))

        clickItem(blue.findViewById(R.id.wife1List), 0)
        val device = next(blue, BlueCompleteActivity::class.java)
        assertEquals(listOf("安全设备", "Apple", "00:03:93:11:22:33", "10.0.0.2"),
            listOf(R.id.tvType, R.id.tvModel, R.id.tvMac, R.id.tvIp).map { device.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun withoutATokenTheFoundDevicesAreStillListed() {
        // No token is set in this test; the device must still be listed and no /api/mac request
        // sent.
        val controller = Robolectric.buildActivity(BlueActivity::class.java)
        neighbours(controller.get(), "10.0.0.2 dev wlan0 lladdr 00:03:93:11:22:33 REACHABLE")
        val blue = controller.setup().get()
        assertEquals(1, blue.findViewById<RecyclerView>(R.id.wife1List).adapter!!.itemCount)
        assertTrue(server.sent("/api/mac").isEmpty())
    }

    @Test
    fun repliesToAnEarlierScanAreDropped() {
        SaveUtil.setToken("t1")
        // gate holds each /api/mac reply on a server thread until countDown, so the first scan's
        // reply is still pending when the rescan starts.
        val gate = CountDownLatch(1)
        server.route = { path, _ -> if (path == "/api/mac") { gate.await(); """{"status":1}""" } else null }
        val controller = Robolectric.buildActivity(BlueActivity::class.java)
        neighbours(controller.get(), "10.0.0.3 dev wlan0 lladdr aa:bb:cc:11:22:33 STALE")
        val blue = controller.setup().get()
        blue.findViewById<View>(R.id.wife1_btn).performClick()
        waitFor { server.sent("/api/mac").size == 2 }
        // Both replies are released. num2 must reach 1 and still read 1 after 500 ms of real time
        // and 1000 ms of looper time, so the earlier scan's reply is not counted.
        gate.countDown()
        waitFor { blue.findViewById<TextView>(R.id.num2).text == "1" }
        Thread.sleep(500)
        idle(1000)
        assertEquals("1", blue.findViewById<TextView>(R.id.num2).text.toString())
    }

    @Test
    fun unknownNetworkNameKeepsOneRetryPending() {
        val manager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        manager.isWifiEnabled = true
        shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance())
        open(BlueActivity::class.java)
        idle(15_000)
        val queue = mutableListOf<String>()
        // dump prints one line per queued message. After 15 s of looper time exactly one what=1
        // message for BlueActivity may remain, so retries do not pile up.
        Looper.getMainLooper().dump({ queue.add(it) }, "")
        assertEquals(1, queue.count { "what=1 " in it && "BlueActivity" in it })
    }
}
