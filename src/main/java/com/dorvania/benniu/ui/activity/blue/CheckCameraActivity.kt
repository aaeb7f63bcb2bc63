/*
 * Shows a live camera preview for one check item and records its result. initData takes the item
 * name from the "data" extra as the title. start asks for the camera permission and, once every
 * requested permission is granted, opens the camera named by currentCameraType, rotates its
 * preview to match the display and hands it to the CameraView. Either result button marks the item
 * through SaveUtil.setCheck, opens CheckCompleteActivity with the item and a "suspicious" or
 * "complete" type, then closes this screen.
 */
package com.dorvania.benniu.ui.activity.blue

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Handler
import android.os.Message
import android.view.Surface
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.ui.view.CameraView
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_check_camera.*

class CheckCameraActivity : BaseActivity() {
    private val FRONT = 1  //前置摄像头标记
    private val BACK = 2  //后置摄像头标记
    private var camera: Camera? = null //定义系统所用的照相机
    private var currentCameraType = BACK //当前打开的摄像头标记

    // Callers must supply the "data" extra: setTop and both click handlers dereference it with !!,
    // so a launch without it throws.
    private var place: String? = null

    override fun initData() {
        if (intent != null) {
            place = intent.getStringExtra("data")
            setTop(place!!)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_check_camera
    }

    override fun initView() {
        // Both buttons record the item as checked before leaving and differ only in the "type"
        // extra, which CheckCompleteActivity uses to choose its suspicious or complete layout.
        check_camera3.click {
            SaveUtil.setCheck(place!!)
            val intent = Intent(this, CheckCompleteActivity::class.java)
            intent.putExtra("data", place)
            intent.putExtra("type", "suspicious")
            startActivity(intent)
            finish()
        }
        check_camera4.click {
            SaveUtil.setCheck(place!!)
            val intent = Intent(this, CheckCompleteActivity::class.java)
            intent.putExtra("data", place)
            intent.putExtra("type", "complete")
            startActivity(intent)
            finish()
        }
    }

    override fun start() {
        XXPermissions.with(this)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // Acts only when every requested permission was granted; a partial grant
                    // leaves the preview empty.
                    if (all) {
                        try {
                            camera = openCamera(currentCameraType)
                            // The usual hardware indices: the back camera is 0, the front one 1.
                            if (currentCameraType == FRONT) {
                                setCameraDisplayOrientation(this@CheckCameraActivity, 1, camera)
                            } else {
                                setCameraDisplayOrientation(this@CheckCameraActivity, 0, camera)
                            }
                            findViewById<CameraView>(R.id.cameraView).init(camera)
                        } catch (e: Exception) {
                            Logger.d(TAG, "onGranted: +++++++++++++$e")
                            toast(this@CheckCameraActivity, "相机打开失败")
                        }
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never) {
                        toast(this@CheckCameraActivity, "请打开相机权限")
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@CheckCameraActivity, permissions)
                    } else {
                        toast(this@CheckCameraActivity, "请打开相机权限")
                        Logger.d("TAG", "onDenied: +++++++++++1")
                    }
                }
            })
    }


    /**
     * 切换前后置摄像头
     */
    private fun changeCamera() {
        //关闭预览并释放资源
        camera!!.stopPreview()
        // Camera.open fails while the device is still held, so the old camera is released before
        // the other facing is opened.
        camera!!.release()
        if (currentCameraType == FRONT) {
            camera = openCamera(BACK)
        } else if (currentCameraType == BACK) {
            camera = openCamera(FRONT)
        }
        // openCamera has already overwritten currentCameraType, so this test sees the new facing.
        // For example, switching from BACK opens FRONT and then uses hardware index 1.
        if (currentCameraType == FRONT) {
            setCameraDisplayOrientation(this@CheckCameraActivity, 1, camera)
        } else {
            setCameraDisplayOrientation(this@CheckCameraActivity, 0, camera)
        }
        // The newly opened camera has no preview surface yet, so it is attached to the
        // CameraView's holder before the preview starts.
        camera!!.setPreviewDisplay(findViewById<CameraView>(R.id.cameraView).holder)
        camera!!.startPreview()
    }

    /**
     * 打开相机对象
     */
    private fun openCamera(type: Int): Camera? {
        val numberOfCameras = Camera.getNumberOfCameras() //获得设备上摄像头的个数
        val cameraInfo = Camera.CameraInfo() //定义一个摄像头信息对象来返回后置和前置摄像头
        var frontIndex = -1 //前置摄像头标记
        var backIndex = -1 //后置摄像头标记
        //遍历系统中所有相机，并给出各自前后置的标识
        for (cameraIndex in 0 until numberOfCameras) {
            Camera.getCameraInfo(cameraIndex, cameraInfo) //将对位置cameraIndex的相机信息赋给cameraInfo
            // When several cameras report the same facing, the last index found wins.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = cameraIndex
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backIndex = cameraIndex
            }
        }
        // This is set even when the requested facing is missing and null is returned.
        currentCameraType = type //当前摄像头设为type所表示的摄像头
        if (type == FRONT && frontIndex != -1) {
            return Camera.open(frontIndex) //根据指定的摄像头标记打开相机对象
        } else if (type == BACK && backIndex != -1) {
            return Camera.open(backIndex)
        }
        return null //若指定摄像头不存在，返回NULL
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * 设置预览角度
     */
    fun setCameraDisplayOrientation(activity: Activity?, cameraId: Int, camera: Camera?) {
        // Without an activity or a camera there is nothing to rotate, so the call does nothing.
        if (activity == null || camera == null) {
            return
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        // An unrecognised rotation value leaves degrees at 0.
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
            else -> { }
        }
        var result: Int
        // The front camera's result is mirrored. For example, a sensor orientation of 270 with the
        // display at 90 gives (270+90)%360=0, then (360-0)%360=0. A back sensor at 90 with the
        // display at 0 gives (90-0+360)%360=90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            result = (360 - result) % 360 // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }
}
