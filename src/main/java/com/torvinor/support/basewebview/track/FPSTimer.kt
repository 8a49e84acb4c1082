/*
 * Counts the onDraw calls of the WebView's view tree between startTimer and closeTimer, then
 * records frames per second with the page's id, type and url. The running flag makes a repeated
 * start, or a close without a start, do nothing.
 */
package com.torvinor.support.basewebview.track

import android.os.SystemClock
import android.view.ViewTreeObserver
import android.webkit.WebView
import com.landaren.combo.trace.H5LogProxy

/** Counts the frames that the page draws while it shows, and reports their rate for the event log when it closes. */
class FPSTimer(private val webView: WebView, private val id: String, private val type: Int) : ViewTreeObserver.OnDrawListener {
    private var frames = 0
    private var startedAt = 0L
    private var running = false

    fun startTimer() {
        if (running) return
        running = true
        frames = 0
        startedAt = SystemClock.elapsedRealtime()
        webView.viewTreeObserver.addOnDrawListener(this)
    }

    fun closeTimer() {
        if (!running) return
        running = false
        webView.viewTreeObserver.removeOnDrawListener(this)
        val ms = SystemClock.elapsedRealtime() - startedAt
        // The rate is an integer: 90 frames in 1500 ms give 90 * 1000 / 1500 = 60. Zero elapsed
        // time reports 0 instead of dividing by zero.
        H5LogProxy.recordEvent(mapOf("tag" to "webview_fps", "webview_id" to id, "type" to type,
            "url" to webView.url, "fps" to if (ms > 0) frames * 1000 / ms else 0))
    }

    override fun onDraw() {
        frames++
    }
}
