package com.landaren.platform.account.oversea.sdk.webview

/**
 * A page of the passport's login platform: it signs the account in with the cookie token that
 * the web view sets (use_cookie_token), in the app's language.
 */
abstract class LoginPlatformWeb : WebUrl() {
    protected fun getParams(params: HashMap<String, String?>): String =
        (params + mapOf("lang" to lang(), "use_cookie_token" to "true")).asUrlParams(true)
}
