/*
 * Has two optional hooks set after construction: the progress callback receives each load step,
 * and the parent view takes the page's full-screen video. Showing a video stores the view and its
 * callback, hides the WebView and reports an event. Hiding removes the view, shows the WebView
 * again and tells the page through the stored callback. Without a parent set, every video request
 * is turned down at once.
 */
package com.torvinor.support.basewebview

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType

/**
 * The SDK pages' chrome client: hands the load progress to a callback, and shows a page's
 * full-screen video in the given parent view until the page ends it.
 */
class WebViewChromeClient(
    private val activity: Activity,
    private val webView: WebView,
    private val type: WebviewType,
    private val typeValue: Int
) : WebChromeClient() {
    private var progressCallback: ((WebView?, Int) -> Unit)? = null
    private var videoParent: ViewGroup? = null
    private var videoView: View? = null
    private var videoCallback: CustomViewCallback? = null

    fun setProgressCallback(callback: (WebView?, Int) -> Unit) {
        progressCallback = callback
    }

    fun setVideoShowParentView(parent: ViewGroup) {
        videoParent = parent
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressCallback?.invoke(view, newProgress)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        val parent = videoParent
        // A request is turned down by calling its callback right away, so the page leaves
        // full-screen mode instead of waiting.
        if (view == null || parent == null || activity.isFinishing) {
            callback?.onCustomViewHidden()
            return
        }
        videoView = view
        videoCallback = callback
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // INVISIBLE keeps the WebView's place in the layout, so it returns where it was.
        webView.visibility = View.INVISIBLE
        WebviewH5Log.h5Report("webview_show_video", typeValue, mapOf("url" to webView.url), type)
    }

    override fun onHideCustomView() {
        videoView?.let { videoParent?.removeView(it) }
        videoView = null
        webView.visibility = View.VISIBLE
        // The callback is cleared after use, so a second hide does not call it again.
        videoCallback?.onCustomViewHidden()
        videoCallback = null
    }
}
