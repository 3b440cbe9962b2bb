/*
 * Shows a web page whose title, URL and title-bar visibility come from intent extras. initData
 * reads the extras and creates WebViewUtils, and initLiveData passes it the WebView, the error
 * layout, the URL and a progress callback. If initLiveData ran before initData, the safe call
 * would skip setup and nothing would load. The back key steps through web history until the start
 * URL, and onDestroy tears the WebView down.
 */
package com.velrivik.base

import android.app.Activity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.WebViewUtils

/**
 * 通用webPage界面  在此界面啊需要显示h5时候跳转
 * */
class CommonWebPageActivity : BaseActivity<BaseViewModel>() {
    private var title:String = ""
    private var url:String = ""
    private var titleHint:Boolean = false
    private var webViewUtils:WebViewUtils? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_for_common_web_page
    }

    override fun initUi() {

    }

    override fun initData() {
        intent?.let {
            // Missing extras become empty strings. An empty title leaves the layout's own title
            // text in place.
            title = it.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE) ?: ""
            url = it.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL) ?: ""
            titleHint = it.getBooleanExtra(Constant.KEY_FOR_WEB_PAGE_TITLE_HINT, false)
        }
        // A titleHint of true hides the title bar. False or a missing extra shows it.
        setTitleBarVisibility(if (titleHint) View.GONE else View.VISIBLE)
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        webViewUtils = WebViewUtils(this)
    }


    override fun onBackPressed() {
        // The caller always receives RESULT_OK, whether the page loaded or not.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before it is cleared, paused and destroyed.
        // super.onDestroy runs last.
        val webView = findViewById<WebView>(R.id.wv_h5_content)
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.clearHistory()
        webView.clearCache(true)
        webView.loadUrl("about:blank")
        webView.onPause()
        webView.removeAllViews()
        webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val webBackForwardList = findViewById<WebView>(R.id.wv_h5_content).copyBackForwardList()
        val item = webBackForwardList.currentItem
        // originalUrl of the current history entry is compared with the start URL below.
        val currentUrl = item?.originalUrl
        //现在网页显示的URL
        return if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.wv_h5_content).canGoBack() && findViewById<LinearLayout>(R.id.ll_web_loading_error).visibility != View.VISIBLE) {
            //点击返回按钮的时候判断有没有上一页
            //如果有则返回到上一页不退出程序
            if (currentUrl != null && currentUrl != url) {
                // Goes back only when the WebView has history, the error layout is hidden and the
                // current page is not the start URL. For example, starting at A and then opening
                // B, back returns to A, and a second back falls through to default handling.
                findViewById<WebView>(R.id.wv_h5_content).goBack()

                //后退
                return true
            }
            super.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }

    override fun initLiveData() {
        // Progress of 100 or more hides the bar. Lower values update the bar and make it visible
        // again.
        webViewUtils?.setWebView(findViewById<WebView>(R.id.wv_h5_content), findViewById<LinearLayout>(R.id.ll_web_loading_error), url) { progress ->
            if (progress >= 100) {
                findViewById<ProgressBar>(R.id.pb_web_loading_progress).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.pb_web_loading_progress).progress = progress
                findViewById<ProgressBar>(R.id.pb_web_loading_progress).visibility = View.VISIBLE
            }
        }
    }
}
