/*
 * Robolectric tests of the checklist of nine places. Each test opens screens with open and follows
 * the screen that a click started with next. Progress is read from the check page's checkNum text
 * and the completion screen's numTv. Progress is kept in SaveUtil's check flags, so a test can
 * mark places with setCheck to start partway through. The expected percentages follow from nine
 * places: one checked place gives 1/9, about 11%, and all nine give 100%.
 */
package com.dorvania.benniu

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.View
import android.widget.TextView
import com.dorvania.benniu.ui.activity.blue.CheckCameraActivity
import com.dorvania.benniu.ui.activity.blue.CheckCompleteActivity
import com.dorvania.benniu.ui.activity.blue.CheckLookActivity
import com.dorvania.benniu.ui.activity.home.Home2Fragment
import com.dorvania.benniu.ui.activity.home.HomeActivity
import com.dorvania.benniu.utils.SaveUtil
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChecklistTest {
    /**
     * The Robolectric application; the camera test grants its permission on it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Same order as SaveUtil's list: index 0 is check1 and index 8 is check9.
     */
    private val places = listOf("电视机", "插座", "照明", "感烟器", "淋浴头", "排气扇", "遥控器", "餐巾盒", "空调")

    /**
     * Creates a FakeServer with no canned replies, opens HomeActivity and switches to the
     * checklist tab. It then finds the page among the fragments; single() fails the test unless
     * there is exactly one Home2Fragment.
     */
    private fun checkPage(): Pair<HomeActivity, Home2Fragment> {
        FakeServer()
        val home = open(HomeActivity::class.java)
        home.tabCheck.performClick()
        return home to home.supportFragmentManager.fragments.filterIsInstance<Home2Fragment>().single()
    }

    private fun Home2Fragment.percentage() = requireView().findViewById<TextView>(R.id.checkNum).text.toString()

    /**
     * Opens the completion screen directly, with the place in "data" and the result kind in
     * "type", skipping the camera.
     */
    private fun complete(place: String, type: String) = open(CheckCompleteActivity::class.java,
        Intent().putExtra("data", place).putExtra("type", type))

    @Test
    fun onePlaceThroughTheCameraMovesThePercentage() {
        // Granting the camera up front lets the look screen go straight to the camera. The shadow
        // camera 0 faces back with orientation 90.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val (home, page) = checkPage()
        assertEquals("未开始排查", page.percentage())
        // Position 0 is 电视机, the first place, as the toolbar title checked below shows.
        clickItem(page.requireView().findViewById(R.id.rvMine), 0)
        val look = next(home, CheckLookActivity::class.java)
        assertEquals("电视机", look.findViewById<TextView>(R.id.toolbar_title).text.toString())
        look.findViewById<View>(R.id.home_bt).performClick()
        val camera = next(look, CheckCameraActivity::class.java)
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        // Reads CheckCameraActivity's private camera field by reflection, to check the display
        // orientation it set.
        val opened = CheckCameraActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(camera)
        assertEquals("the back camera's own orientation", 90, shadowOf(opened as Camera).displayOrientation)
        camera.findViewById<View>(R.id.check_camera4).performClick()
        val done = next(camera, CheckCompleteActivity::class.java)
        assertEquals("11%", done.findViewById<TextView>(R.id.numTv).text.toString())
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.complete).visibility)
        assertFalse(SaveUtil.check1)
        done.findViewById<View>(R.id.home_bt).performClick()
        // home_bt moves on to the first place still to check. check1 is now false, so 插座, which is
        // check2, comes next.
        assertEquals("插座", next(done, CheckCameraActivity::class.java).intent.getStringExtra("data"))
        // Calls onResume directly so the page reads the flags again; the text then carries the 已排查
        // prefix.
        page.onResume()
        assertEquals("已排查11%", page.percentage())
    }

    @Test
    fun allNinePlacesCompleteTheCheckAndTheResetStartsAgain() {
        // Marks all nine places as checked before opening the completion screen, so it shows 9/9,
        // which is 100%.
        places.forEach { SaveUtil.setCheck(it) }
        val done = complete("空调", "suspicious")
        assertEquals("100%", done.findViewById<TextView>(R.id.numTv).text.toString())
        // The type "suspicious" shows the suspicious view, where the camera path in the first test
        // showed the complete view.
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.suspicious).visibility)
        done.findViewById<View>(R.id.home_bt).performClick()
        // With no place left, home_bt only shows a toast and starts no screen.
        assertEquals("你已全部排查完成", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(done).nextStartedActivity)

        val (_, page) = checkPage()
        assertEquals("已排查完成", page.percentage())
        // btn sets every flag back to true, meaning still to check, as check9 and the reset text
        // show.
        page.requireView().findViewById<View>(R.id.btn).performClick()
        assertEquals("未开始排查", page.percentage())
        assertTrue(SaveUtil.check9)
    }

    @Test
    fun nextPlaceIsTheFirstStillToCheck() {
        // Only 插座 (check2) is checked, so the first place still to check is 电视机 (check1), even
        // though it comes before the place just done.
        SaveUtil.setCheck("插座")
        val done = complete("插座", "complete")
        done.findViewById<View>(R.id.home_bt).performClick()
        assertEquals("电视机", next(done, CheckCameraActivity::class.java).intent.getStringExtra("data"))
    }

    @Test
    fun deniedCameraOnlyToasts() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val look = open(CheckLookActivity::class.java, Intent().putExtra("data", "照明"))
        look.findViewById<View>(R.id.home_bt).performClick()
        val request = look.supportFragmentManager.findFragmentByTag(XXPermissions.RequestFragment.TAG)!!
        // -1 is PackageManager.PERMISSION_DENIED, given for CAMERA to the XXPermissions request
        // fragment with request code 1.
        request.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast())
        // the system's permission request is the last screen asked for: no settings page, no camera
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(look).nextStartedActivity.action)
    }
}
