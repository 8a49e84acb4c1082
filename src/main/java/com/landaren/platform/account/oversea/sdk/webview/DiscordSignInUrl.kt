/*
 * Builds the web page URL that starts a Discord OAuth sign-in, passing the caller's message id and
 * scope plus a deeplink scheme derived once from the app package name.
 */
package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.PorteOSInfo
import java.util.Locale

class DiscordSignInUrl(
    private val messageId: String,
    private val scope: String,
) : WebUrl() {
    companion object {
        /**
         * Keeps only ASCII letters and digits, then lowercases, so com.example.App becomes
         * comexampleapp; an empty package name, or a result that starts with a digit, gives an
         * empty string instead.
         */
        private val cleanedPackageName: String = run {
            val packageName = PorteOSInfo.packageName.takeIf { it.isNotEmpty() } ?: return@run ""
            // remove any other characters other than number and letter
            val cleaned = packageName.replace(Regex("[^A-Za-z0-9]"), "")
            if (cleaned.isEmpty() || !cleaned.first().isLetter()) {
                null
            } else {
                cleaned
            }
        }.orEmpty().lowercase(Locale.ENGLISH)

        /**
         * The deeplink scheme the page is told to return to, built from the fixed prefix and the
         * cleaned package name.
         */
        val uriPattern = "torvinor${cleanedPackageName}://discord"
    }

    override fun url(): String {
        return "${host()}/${uePath()}single-page/third-party-oauth.html?${getParams()}"
    }

    private fun getParams(): String {
        return mapOf(
            // route
            "route" to "discord",
            // client_id
            "client_id" to PorteOSInfo.discordClientId,
            // response_type
            "response_type" to "code",
            // lang
            "lang" to lang(),
            // callback_method
            "callback_method" to "deeplink",
            // message_id
            "message_id" to messageId,
            // scope
            "scope" to scope,
            // uri scheme
            "scheme" to uriPattern,
        ).asUrlParams(false)
    }
}
