package com.torvinor.module.passport.platform.os

import com.landaren.combo.framework.ComboInternal

/** The signed-in account's ids and cookie token, for web pages that sign in with cookies. */
class CookieTokenInfo(val uid: String, val mid: String, val cookieToken: String)

interface ICookieTokenForWebView {
    /** Answers null when no account is signed in or the token cannot be had. */
    fun getCookieTokenForWebView(callback: (CookieTokenInfo?) -> Unit)
}

/** The cookie token of the passport's current account, fetched through the passport module. */
object PassportCookieToken : ICookieTokenForWebView {
    override fun getCookieTokenForWebView(callback: (CookieTokenInfo?) -> Unit) {
        val module = ComboInternal.passportPlatformOSInternal()
        val account = module?.getCurrentAccount() ?: return callback(null)
        module.refreshCookieTokenCloud { token ->
            callback(token.takeIf { it.isNotEmpty() }?.let { CookieTokenInfo(account.aid, account.mid, it) })
        }
    }
}
