/*
 * Shows the reference illustration for one check item and leads into the camera check. initData
 * takes the item name from the "data" extra, uses it as the title and loads the matching drawable
 * into imgView through Glide. The button asks for the camera permission. Once every requested
 * permission is granted, it opens CheckCameraActivity with the same item name and closes this
 * screen. A denial only shows a toast, and a permanent one also opens the app's permission
 * settings.
 */
package com.dorvania.benniu.ui.activity.blue

import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.base.BaseApplication
import com.dorvania.benniu.bean.IndexBean
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_check_look.*

class CheckLookActivity : BaseActivity() {
    private var dataBean: IndexBean.DataBean? = null
    // This is filled only in initData and read again when the button forwards it; a missing "data"
    // extra makes setTop(place!!) throw.
    var place: String? = null
    private var state: Int = 0
    private var name = ""
    private var code = ""
    private var phone = ""
    override fun initData() {
        if (intent != null) {
            place = intent.getStringExtra("data")
            setTop(place!!)
            // The names match the nine item names in CheckCompleteActivity's list. Any other name,
            // or null, loads no image and leaves imgView as the layout defines it.
            when (place) {
                "电视机" -> {
                    // Glide is given the application context rather than the activity, so the load
                    // is not bound to this activity's lifecycle.
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look1)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "插座" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look2)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "照明" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look3)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "感烟器" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look4)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "淋浴头" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look5)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "排气扇" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look6)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "遥控器" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look7)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "餐巾盒" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look8)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
                "空调" -> {
                    Glide.with(BaseApplication.mContext)
                        .load(R.drawable.check_look9)
                        .into(findViewById<ImageView>(R.id.imgView))
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_check_look
    }

    override fun initView() {
        home_bt.click {
            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            // The same place string is forwarded unchanged, so the camera screen
                            // shows the same title and later marks this item through
                            // SaveUtil.setCheck.
                            val intent = Intent(this@CheckLookActivity, CheckCameraActivity::class.java)
                            intent.putExtra("data", place)
                            startActivity(intent)
                            // Finishing here removes this screen from the back stack, so pressing
                            // back on the camera screen does not return to the illustration.
                            finish()
                        }
                    }

                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        if (never) {
                            toast(this@CheckLookActivity, "请打开相机权限")
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(this@CheckLookActivity, permissions)
                        } else {
                            toast(this@CheckLookActivity, "请打开相机权限")
                            Logger.d("TAG", "onDenied: +++++++++++1")
                        }
                    }
                })
        }
    }

    override fun start() {

    }
}
