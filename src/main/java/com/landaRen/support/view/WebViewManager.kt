package com.landaRen.support.view

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/** Pages loaded ahead in a WebView that is not shown, so that the shown one finds them in the cache. */
class WebViewManager private constructor() {
    companion object {
        private val instance = WebViewManager()

        @JvmStatic
        fun getInstance(): WebViewManager = instance
    }

    /**
     * Loads url in a new hidden WebView and gives it; with isDestroy the WebView is destroyed once
     * the page has loaded. Oversea pages keep their cookies for the shown page.
     */
    @Suppress("SetJavaScriptEnabled")
    fun cacheUrl(activity: Activity, url: String?, isDestroy: Boolean, isOversea: Boolean): WebView? {
        if (url.isNullOrEmpty() || activity.isFinishing) return null
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (isOversea) {
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
        if (isDestroy) {
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    onDestroy(view)
                }
            }
        }
        webView.loadUrl(url)
        return webView
    }

    fun onDestroy(webView: WebView) {
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }
}
