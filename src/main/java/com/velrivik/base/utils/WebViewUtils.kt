package com.velrivik.base.utils

import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets up a page WebView: JavaScript and DOM storage on, links open inside it, the error view
 * shows when the main page fails to load, and progress (0..100) is reported.
 */
class WebViewUtils(private val activity: Activity) {

    fun setWebView(webView: WebView, errorView: View, url: String, onProgress: (Int) -> Unit) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    errorView.visibility = View.VISIBLE
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (!activity.isFinishing) {
                    onProgress(newProgress)
                }
            }
        }
        errorView.visibility = View.GONE
        webView.loadUrl(url)
    }
}
