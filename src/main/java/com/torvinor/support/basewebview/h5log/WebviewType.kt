package com.torvinor.support.basewebview.h5log

/** The kinds of the SDK's web pages, with the number that their events carry. */
enum class WebviewType(val webviewType: Int) {
    WEBVIEW_TYPE_NOTICE(1)
}
