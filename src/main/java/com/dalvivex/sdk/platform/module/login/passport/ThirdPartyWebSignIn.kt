/*
 * Opens a third party's sign-in page in a Custom Tab and waits for the deep link that the page
 * sends back. open registers a listener on the route before it launches the page. That listener
 * passes a token on only when the link carries one and echoes the message id made for this
 * attempt. Any other link becomes ACCESS_TOKEN_ERROR. If the tab cannot open, the listener is
 * removed and the caller gets WEB_ERROR.
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.dalvivex.sdk.platform.SchemeActivity
import com.landaren.platform.account.oversea.sdk.webview.DiscordSignInUrl
import com.landaren.platform.account.oversea.sdk.webview.WebUrl
import java.util.UUID

/**
 * A third party's sign-in on the passport's OAuth page in the browser. The page comes back with
 * the token through the deep link <scheme>://<route>, which must echo this attempt's message id.
 */
internal object ThirdPartyWebSignIn {
    /**
     * The codes that onError receives; TwitterSignInAction.Failure passes them on unchanged.
     */
    const val ACCESS_TOKEN_ERROR = "-99"
    const val WEB_ERROR = "-100"

    fun open(context: Context, route: String, clientId: String, onToken: (String) -> Unit, onError: (String) -> Unit) {
        val messageId = UUID.randomUUID().toString()
        // Registering before launching the page means the listener is already in place whenever
        // the reply arrives.
        SchemeActivity().registerDeepLinkListener(route) { uri ->
            val token = uri?.getQueryParameter("token")
            // A null uri, a missing token or another attempt's message id all end in
            // ACCESS_TOKEN_ERROR.
            if (token != null && uri.getQueryParameter("message_id") == messageId) onToken(token) else onError(ACCESS_TOKEN_ERROR)
        }
        try {
            // NEW_TASK lets a non-Activity context start the tab; NO_HISTORY keeps the tab off the
            // back stack once it is left.
            CustomTabsIntent.Builder().build()
                .also { it.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK) }
                .launchUrl(context, Uri.parse(SignInUrl(route, clientId, messageId).url()))
        } catch (e: Throwable) {
            // Without this, a later deep link on this route would still reach this failed
            // attempt's callbacks.
            SchemeActivity.handleDeepLinkCallbacks.remove(route)
            onError(WEB_ERROR)
        }
    }

    private class SignInUrl(val route: String, val clientId: String, val messageId: String) : WebUrl() {
        /**
         * The scheme takes the part of DiscordSignInUrl's pattern before "://" and appends the
         * route, e.g. "<scheme>://twitter", the link that open listens on.
         */
        override fun url(): String = "${host()}/${uePath()}single-page/third-party-oauth.html?" + mapOf(
            "route" to route,
            "client_id" to clientId,
            "response_type" to "code",
            "lang" to lang(),
            "callback_method" to "deeplink",
            "message_id" to messageId,
            "scheme" to DiscordSignInUrl.uriPattern.substringBefore("://") + "://" + route,
        ).asUrlParams(true)
    }
}
