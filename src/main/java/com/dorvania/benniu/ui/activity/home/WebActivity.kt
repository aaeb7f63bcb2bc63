/*
 * Hosts a WebView that opens the URL passed in the "urls" extra and hands payment links to outside
 * apps. Back presses walk the page history, and once the history is exhausted a double press ends
 * the process. initData loads the URL, while initView configures the settings and the clients.
 * shouldOverrideUrlLoading sends matching payment links out through an ACTION_VIEW intent instead
 * of loading them in the page.
 */
package com.dorvania.benniu.ui.activity.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorvania.benniu.R
import com.dorvania.benniu.base.BaseActivity
import com.dorvania.benniu.utils.toast
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    // Time of the last Back press that did not exit; starting at 0 means the first press only
    // records the time.
    var exitTime: Long = 0

    //加载链接
    var urls: String = ""
    //加载字符串
    var imgStr: String = ""
    //类型
    var ifUrls: Int = 2

    override fun layoutId(): Int = R.layout.activity_web

    override fun initData() {
        intent?.run {
            // The string template turns a missing extra into the text "null", so urls is never a
            // null reference.
            urls = "${getStringExtra("urls")}"
            webView.loadUrl(urls)
        }
    }

    override fun start() {
    }

    override fun onResume() {
        super.onResume()
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView.settings.apply {
            //启用DOM存储
            domStorageEnabled = true
            //自适应屏幕
            useWideViewPort = true
            loadWithOverviewMode = true
            //不支持缩放
            setSupportZoom(false)
            //关闭内置缩放控件
            builtInZoomControls = false
            //取消缩小放大按钮
            displayZoomControls = false
            //加载缓存否则网络
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            //禁止文件读取
            allowFileAccess = false
            //支持通过JS打开新窗口
            javaScriptCanOpenWindowsAutomatically = true
            //通过网络下载的图片资源会被加载到html中
            loadsImagesAutomatically = true
            //HTML 默认编码
            defaultTextEncodingName = "utf-8"
            //支持JS
            javaScriptEnabled = true
            //设置  H5 APP缓存
            setAppCacheEnabled(true)
            //设置视频不需要用户手势就能播放
            mediaPlaybackRequiresUserGesture = false
        }
        webView.webChromeClient = object : WebChromeClient() {}

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //在加载页面中处理URL地址重定向
                try {
                    // A null url makes url!! throw, and a link no installed app can handle makes
                    // startActivity throw; both land in the catch, which toasts and still reports
                    // the URL as handled.
                    if (url!!.contains("platformapi/startApp") || url.startsWith("weixin://wap/pay?")) {
                        //跳转到支付宝或微信支付
                        val intent = Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(url)
                        }
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast(this@WebActivity, "调用支付失败")
                    return true
                }
                // Payment links, handed on or failed, are not loaded by the WebView; every other URL
                // gets the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
    }

    // Back goes one page back when the WebView has history and otherwise calls exit(); returning
    // false here, together with the empty onBackPressed, keeps the default Activity finish from
    // running.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                //如果不做任何处理，点击系统返回键，整个webview退出
                exit()
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {

    }

    // Needs two presses within 2000 ms: a first press at t only stores t, a second at t+1500
    // finishes and calls System.exit(0), while one at t+2500 just stores the new time.
    fun exit() {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }


    /**
     * 图片点击的监听
     */
    private fun addImageClickListener() {
        // Injected script sets an onclick on every li element that calls
        // window.imagelistner.openImage with the element's src, so it takes effect only when an
        // object is exposed to the page under that name.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"li\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imagelistner.openImage(this.src);      }  }})()")
    }


    // Returns the URL of the history entry just before the current one, or "" when the history is
    // empty or no item is found at that index.
    private fun getWebviewLastUrl(webView: WebView): String {
        val webBackForwardList = webView.copyBackForwardList()
        if (webBackForwardList.size != 0) {
            val item = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
            if (item != null) {
                return item.url
            }
        }
        return ""
    }

    private fun hideBottom() {
        try {
            // The first load only defines hideBottom and the second runs it, hiding the first
            // element with class common-privacy.
            webView.loadUrl("javascript:function hideBottom() { document.getElementsByClassName('common-privacy')[0].style.display='none'}")
            webView.loadUrl("javascript:hideBottom();")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
