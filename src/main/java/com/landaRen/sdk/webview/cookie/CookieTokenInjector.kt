/*
 * Writes login cookies into the WebView cookie store for pages that request them, and records each
 * outcome as a tracking event. Callers test the URL with shouldInject, then call
 * injectCookieToken. That method fetches account data from the passport platform object in
 * ComboInternal and passes it to setCookieToken, which needs both a listed host and an https
 * scheme. Each branch records one event, then calls onComplete with the same success flag.
 */
package com.landaRen.sdk.webview.cookie

import android.net.Uri
import android.webkit.CookieManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.H5LogProxy

/**
 * Cookie Token 注入工具类
 *
 * 功能：
 * - 白名单域名检测
 * - cookie_token_v2 注入
 * - WebView打点上报
 */
object CookieTokenInjector {

    /**
     * shouldInject compares this parameter's value with QUERY_VALUE_TRUE by exact, case-sensitive
     * equality, so "use_cookie_token=TRUE" or "=1" does not trigger injection.
     */
    internal const val QUERY_KEY = "use_cookie_token"
    internal const val QUERY_VALUE_TRUE = "true"

    // 白名单域名（米哈游账号中心相关）
    @JvmField
    internal val COOKIE_DOMAINS = listOf(
        ".landaren.com",
        ".miyoushe.com", 
        ".mihoyogift.com"
    )

    // Cookie 有效期：365 天
    internal const val COOKIE_MAX_AGE = 365 * 24 * 60 * 60L

    // 失败原因常量
    internal const val REASON_NOT_LOGGED_IN = "not_logged_in"
    internal const val REASON_PASSPORT_NOT_AVAILABLE = "passport_not_available"
    /**
     * Reported for any false return of setCookieToken, which covers both a host outside
     * COOKIE_DOMAINS and a URL whose scheme is not https.
     */
    internal const val REASON_DOMAIN_NOT_ALLOWED = "domain_not_allowed"

    /**
     * 判断URL是否匹配白名单域名
     *
     * 匹配规则：
     * - https://user.landaren.com → true
     * - https://pay.landaren.com → true
     * - https://example.com → false
     */
    fun isWhitelistDomain(url: String): Boolean {
        // Only the host is checked, not the scheme, so an http URL on a listed host returns true
        // here while setCookieToken still refuses it.
        return getMatchedDomain(url) != null
    }

    /**
     * 检查URL是否需要注入Cookie Token
     *
     * 触发条件：URL包含参数 use_cookie_token=true
     */
    fun shouldInject(url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            // A missing parameter gives null, which never equals the constant. A non-hierarchical
            // URI such as "mailto:x" makes getQueryParameter throw, and the catch turns that into
            // false.
            val hasTokenParam = QUERY_VALUE_TRUE == uri.getQueryParameter(QUERY_KEY)
            return hasTokenParam
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 注入Cookie Token到WebView
     *
     * 流程：
     * 1. 调用 passport 内部接口获取 Cookie Token
     * 2. 设置 Cookie到CookieManager
     * 3. 上报结果
     *
     * @param url 目标URL
     * @param onComplete 回调函数，参数为true表示成功，false表示失败
     */
    fun injectCookieToken(url: String, onComplete: (Boolean) -> Unit) {
        val iCookieTokenForWebViewImpl = ComboInternal.passportPlatformInternal()
        if (iCookieTokenForWebViewImpl == null) {
            reportResult(false, REASON_PASSPORT_NOT_AVAILABLE)
            onComplete(false)
            return
        }

        iCookieTokenForWebViewImpl.getCookieTokenForWebView { info ->
            if (info != null) {
                val set = setCookieToken(url, info.uid, info.mid, info.cookieToken)
                reportResult(set, if (set) "" else REASON_DOMAIN_NOT_ALLOWED)
                onComplete(set)
            } else {
                reportResult(false, REASON_NOT_LOGGED_IN)
                onComplete(false)
            }
        }
    }

    private fun setCookieToken(url: String, uid: String, mid: String, cookieToken: String): Boolean {
        // The host check runs before the scheme check, and either failure returns before
        // CookieManager is touched, so nothing is written for a rejected URL.
        val domain = getMatchedDomain(url) ?: return false
        if (!isHttps(url)) return false

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        val cookies = listOf(
            "account_id=$uid",
            "account_id_v2=$uid",
            "account_mid_v2=$mid",
            "cookie_token=$cookieToken",
            "cookie_token_v2=$cookieToken"
        )

        // Each cookie is set on its own with Path=/, the matched list entry as Domain, and Max-Age
        // of 365 × 24 × 60 × 60 = 31,536,000 seconds, e.g. "account_id=123; Path=/;
        // Domain=<entry>; Max-Age=31536000; Secure".
        cookies.forEach { cookie ->
            val cookieString = "$cookie; Path=/; Domain=$domain; Max-Age=$COOKIE_MAX_AGE; Secure"
            cookieManager.setCookie(url, cookieString)
        }

        // flush writes the in-memory cookies to persistent storage, and the function then returns
        // true without checking whether each setCookie call was accepted.
        cookieManager.flush()
        return true
    }

    private fun isHttps(url: String): Boolean {
        return try {
            "https".equals(Uri.parse(url).scheme, ignoreCase = true)
        } catch (e: Exception) {
            false
        }
    }

    private fun getMatchedDomain(url: String): String? {
        return try {
            val host = Uri.parse(url).host ?: return null
            // "user.landaren.com" matches ".landaren.com" by suffix, and the bare "landaren.com" matches
            // after the dot is removed. Because the suffix starts with a dot, a host like
            // "xmihoyo.com" does not match.
            COOKIE_DOMAINS.firstOrNull { domain ->
                host.endsWith(domain) || host == domain.removePrefix(".")
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun reportResult(success: Boolean, failReason: String) {
        val extras =
            hashMapOf<String, Any>(
                "module" to "webview",
                "event_name" to "web_set_cookie_token_result",
                "success" to success,
                "fail_reason" to failReason
            )
        H5LogProxy.recordEvent(extras)
    }
}
