/*
 * Shows a page in a WebView filling the dialog and relays JSON both ways: page posts reach
 * onMessage on the main thread, and answerPage calls the page's handler. URLs the cookie injector
 * accepts load only in the injection's callback, including links clicked on the page.
 */
package com.torvinor.module.passport.platform.os

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landaRen.sdk.webview.cookie.CookieTokenInjector
import org.json.JSONObject

/**
 * A passport web page over the game. The page speaks to the app with
 * window.[BRIDGE].postMessage(json) and hears back through window.onAppMessage(json); a page
 * asking for use_cookie_token=true gets the account's cookies first. Back closes it ([onClose]).
 */
class PassportWebDialog(
    activity: Activity,
    private val onMessage: (JSONObject) -> Unit,
    private val onClose: () -> Unit,
) : Dialog(activity) {

    val webView = WebView(activity)

    init {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), BRIDGE)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Other links return false and load as usual.
                if (!CookieTokenInjector.shouldInject(url)) return false
                load(url)
                return true
            }
        }
        setContentView(webView)
        setOnCancelListener { onClose() }
    }

    fun load(url: String) {
        if (CookieTokenInjector.shouldInject(url)) {
            CookieTokenInjector.injectCookieToken(url) { webView.loadUrl(url) }
        } else {
            webView.loadUrl(url)
        }
    }

    fun answerPage(message: JSONObject) {
        // The JSON text goes into the script as an object literal, and the guard skips pages
        // without the handler.
        webView.evaluateJavascript("window.onAppMessage && window.onAppMessage($message)", null)
    }

    private inner class Bridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            // JavascriptInterface methods run on a WebView background thread, hence the post to
            // the main looper.
            Handler(Looper.getMainLooper()).post { onMessage(JSONObject(message)) }
        }
    }

    companion object {
        const val BRIDGE = "PorteOSBridge"
    }
}
