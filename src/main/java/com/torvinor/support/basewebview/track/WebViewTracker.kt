package com.torvinor.support.basewebview.track

import android.os.SystemClock
import android.webkit.WebView
import com.landaren.combo.trace.H5LogProxy
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Times each web page of the SDK from the player's request to the page's first finish, for the event log. */
object WebViewTracker {
    private val clicked = ConcurrentHashMap<String, Long>()
    private val created = ConcurrentHashMap<String, Long>()

    fun generateWebViewId(): String = UUID.randomUUID().toString()

    fun beforeWebViewClick(id: String, type: Int) {
        clicked[id] = SystemClock.elapsedRealtime()
    }

    fun webViewCreated(id: String, type: Int) {
        created[id] = SystemClock.elapsedRealtime()
    }

    /** Reports the times of page id once, when its page first finishes. */
    fun performance(view: WebView?, id: String, type: Int) {
        val start = clicked.remove(id) ?: return
        val now = SystemClock.elapsedRealtime()
        H5LogProxy.recordEvent(mapOf("tag" to "webview_performance", "webview_id" to id, "type" to type,
            "url" to view?.url, "create_ms" to ((created.remove(id) ?: now) - start), "finish_ms" to (now - start)))
    }
}
