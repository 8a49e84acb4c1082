package com.torvinor.module.notice.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A page's WebView under a cover: a strip over the page's top with the page's title and, for
 * closeMode CLOSE_BUTTON, a close button (✕) that goes to the action's onClose. The cover lies
 * there until hideCover(). The back key on the page goes to the action's onBack.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class ExWebView(context: Context, closeMode: Int, title: String, client: WebViewClient) : FrameLayout(context) {
    companion object {
        const val CLOSE_BUTTON = 2
    }

    interface Action {
        fun onClose()
        fun onBack()
    }

    val webView = WebView(context)
    private val cover = LinearLayout(context)
    private var action: Action? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = client
        webView.setOnKeyListener { _, keyCode, event ->
            val back = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && action != null
            if (back) action?.onBack()
            back
        }
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        cover.gravity = Gravity.CENTER_VERTICAL
        val titleView = TextView(context)
        titleView.text = title
        cover.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (closeMode == CLOSE_BUTTON) {
            val close = TextView(context)
            close.text = "✕"
            close.setTextColor(Color.DKGRAY)
            close.textSize = 20f
            close.setPadding(24, 12, 24, 12)
            close.setOnClickListener { action?.onClose() }
            cover.addView(close)
        }
        addView(cover, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun setAction(action: Action) {
        this.action = action
    }

    fun hideCover() {
        cover.visibility = GONE
    }
}
