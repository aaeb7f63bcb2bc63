/*
 * Shows the signed-in user's profile above a grid menu of account actions. initData fills mList
 * with five icon-and-label entries, and initView binds them to a three-column grid whose taps are
 * dispatched by label text, so a label must match in both places. Each onResume calls start, which
 * posts the stored token to the user-detail endpoint, fills the avatar, name and membership
 * expiry, and records the userId that requestLogout later sends. Logging out and deleting the
 * account both clear SaveUtil.token, reset the header views and open LoginActivity, but deletion
 * does so only after the server answers with status 1.
 */
package com.dorvania.benniu.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.base.BaseApplication
import com.dorvania.benniu.bean.PublicBean
import com.dorvania.benniu.bean.UserDetailBean
import com.dorvania.benniu.bean.UserEdit
import com.dorvania.benniu.constant.ApiConfig
import com.dorvania.benniu.ui.activity.CustomerServiceActivity
import com.dorvania.benniu.ui.activity.agreement.ClauseActivity
import com.dorvania.benniu.ui.activity.agreement.PrivateActivity
import com.dorvania.benniu.ui.activity.login.LoginActivity
import com.dorvania.benniu.ui.adapter.MineAdapter
import com.dorvania.benniu.ui.view.BaseDialog
import com.dorvania.benniu.utils.DateUtil
import com.dorvania.benniu.utils.Logger
import com.dorvania.benniu.utils.OkHttpUtils
import com.dorvania.benniu.utils.SaveUtil
import com.dorvania.benniu.utils.click
import com.dorvania.benniu.utils.isNotNull
import kotlinx.android.synthetic.main.layout_home_4.*
import org.json.JSONObject

class UserActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.layout_home_4

    /**
     * Menu entries in grid order; each entry's content string is also the key the click handler
     * matches on.
     */
    private val mList: MutableList<PublicBean> = mutableListOf()
    /**
     * Stays 0 until start succeeds, and requestLogout sends whatever value it holds at that
     * moment.
     */
    private var userId = 0
    override fun initData() {
        mList.add(PublicBean(R.drawable.img_mine_account_set, "账户设置"))
        mList.add(PublicBean(R.drawable.img_mine_account_del, "注销账户"))
        mList.add(PublicBean(R.drawable.img_mine_selete, "意见反馈"))
        mList.add(PublicBean(R.drawable.img_mine_private, "隐私协议"))
        mList.add(PublicBean(R.drawable.img_mine_register, "用户协议"))
    }

    /**
     * Reloads the profile every time the screen comes back to the front, for example after
     * returning from InformationActivity.
     */
    override fun onResume() {
        super.onResume()
        start()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val mAdapter = MineAdapter()
        rvMine.layoutManager = GridLayoutManager(this, 3)
        mAdapter.setList(mList)
        rvMine.adapter = mAdapter
        // Taps are matched by the entry's label, not by position, so reordering mList is safe; a
        // label with no branch does nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mList[position].content) {
                "意见反馈" -> startActivity(Intent(this, FeedbackActivity::class.java))
                "注销账户" -> {
                    // Deletion is only offered while a token is stored; without one the tap is
                    // ignored.
                    if (SaveUtil.token != null) {
                        BaseDialog.create(this, "是否删除当前帐户", "", "确定", { requestLogout() }, "取消", null, true, true, false).show()
                    }
                }
                "用户协议" -> startActivity(Intent(this, ClauseActivity::class.java))
                "隐私协议" -> startActivity(Intent(this, PrivateActivity::class.java))
                "账户设置" -> startActivity(Intent(this, InformationActivity::class.java))
                "联系客服" -> startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
        }
        logout.click {
            if (SaveUtil.token != null) {
                // The confirm callback signs out locally only, with no server call: it drops the
                // token, resets the header to its signed-out text and opens the login screen.
                BaseDialog.create(this, "是否退出当前帐户", "", "确定", {
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(head_view)
                    findViewById<TextView>(R.id.tvName)?.text = "用户名称：暂未登录"
                    findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"

                    // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the
                    // activities above it are finished.
                    startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                }, "取消", null, true, true, false).show()
            }
        }
    }

    /**
     * Sends the token and userId to the deletion endpoint and reads the reply as UserEdit; any
     * status other than 1, or an onError, is only logged and leaves the token and views as they
     * were.
     */
    private fun requestLogout() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("id", userId)
        //日志中不输出token
        Logger.d("test", "注销账户 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestLogout, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "注销账户 data:$data")
                val response = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (response.status == 1) {
                    startActivity(Intent(this@UserActivity, LoginActivity::class.java))
                    SaveUtil.token = null
                    Glide.with(BaseApplication.mContext).load(R.drawable.img_headview_default).into(head_view)
                    findViewById<TextView>(R.id.tvName)?.text = "昵称：暂未登录"
                    findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                }


            }

            override fun onError(msg: String?) {
                Logger.d("test", "注销账户 msg:$msg")
            }

        })
    }

    /**
     * Posts a new name with the token; on status 1, and only while a token is still stored, it
     * updates the name label in place instead of reloading the profile.
     */
    private fun editName(content: String) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("name", content)
        // org.json's put with a null value removes the key, so the request body carries no avatar
        // field at all.
        json.put("avatar", null)
        //日志中不输出token
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserEdit, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val response = Gson().fromJson(data.toString(), UserEdit::class.java)
                if (response.status == 1) {
                    if (isNotNull(SaveUtil.token)) {
                        findViewById<TextView>(R.id.tvName)?.text = "昵称：${content}"
                    }
                }
            }

            override fun onError(msg: String?) {
                Logger.d("test", "用户详情 msg:$msg")
            }
        })
    }

    override fun start() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        //日志中不输出token
        Logger.d("test", "用户详情 json:" + JSONObject(json.toString()).apply { remove("token") })
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val response = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // With no data in the reply, the header keeps whatever it showed before and userId
                // is not changed.
                if (response.data == null) return

                Glide.with(BaseApplication.mContext).load(response.data.avatar).into(head_view)
                findViewById<TextView>(R.id.tvName)?.text = "昵称：${response.data.name}"
                userId = response.data.id

                if (response.data.member_time != null) {
                    // member_time is read as seconds: it goes through toInt, is multiplied by
                    // 1000L to get milliseconds, and is passed to DateUtil as a string, e.g. 1000
                    // becomes "1000000".
                    findViewById<TextView>(R.id.tvTime)?.text = DateUtil.TimeYMDHM((response.data.member_time.toInt() * 1000L).toString())
                } else {
                    findViewById<TextView>(R.id.tvTime)?.text = "升级VIP，享受更多专属特权"
                }
            }

            override fun onError(msg: String?) {
                Logger.d("test", "用户详情 msg:$msg")
            }

        })
    }
}
