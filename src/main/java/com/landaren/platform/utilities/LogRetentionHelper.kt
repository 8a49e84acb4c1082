package com.landaren.platform.utilities

import android.webkit.CookieManager

/**
 * The log-retention choice ("lrsag") that travels with the SDK's web pages: as the query of a
 * page's URL and as a cookie for the page's site.
 */
object LogRetentionHelper {
    class Lrsag(val code: Int)

    var lrsag = Lrsag(0)

    fun setLrsagCookie(url: String) {
        CookieManager.getInstance().setCookie(url, "lrsag=${lrsag.code}")
    }
}
