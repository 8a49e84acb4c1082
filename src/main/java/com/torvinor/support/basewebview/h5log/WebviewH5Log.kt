package com.torvinor.support.basewebview.h5log

import com.landaren.combo.trace.H5LogProxy

/** The web pages' events for the SDK's event log. */
object WebviewH5Log {
    fun h5Report(tag: String, webviewType: Int, extra: Map<String, String?>, type: WebviewType) {
        H5LogProxy.recordEvent(mapOf("tag" to tag, "webview_type" to webviewType, "webview" to type.name) + extra)
    }
}
