package com.torvinor.module.notice

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.framework.utils.ComboLog

/**
 * The notice pages' web client: http(s) links load in the page; links of URL_KEY are the page's
 * messages to the SDK and load nothing; any other scheme goes to the app that handles it.
 */
open class BaseWebClient : WebViewClient() {
    companion object {
        const val URL_KEY = "uniwebview://"
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false
        }
        if (!url.startsWith(URL_KEY)) {
            try {
                view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                ComboLog.w("no app for $url", e)
            }
        }
        return true
    }
}
