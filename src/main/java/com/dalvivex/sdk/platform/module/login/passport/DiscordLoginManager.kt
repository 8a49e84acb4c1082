/*
 * Runs the browser-based Discord sign-in and reports one of two outcomes through a callback.
 * openDiscordSignInWeb tags the sign-in URL with a random message id, registers a "discord"
 * deep-link listener, then opens the URL through openUri, which tries Custom Tabs and falls back
 * to an external browser. When the redirect arrives, handleDiscordScheme returns the token only if
 * the link echoes the same message id; otherwise the callback gets Failure(ACCESS_TOKEN_ERROR). If
 * neither browser path launches, the callback gets Failure(WEB_ERROR).
 */
package com.dalvivex.sdk.platform.module.login.passport

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.platform.account.oversea.sdk.internal.shared.logging.LogUtils
import com.landaren.platform.account.oversea.sdk.webview.loadDiscordSignInWeb
import com.landaren.platform.utilities.LogRetentionHelper
import com.landaren.platform.utilities.URLUtils
import com.dalvivex.sdk.platform.SchemeActivity
import java.util.UUID

object DiscordLoginManager {
    private const val TAG = "DiscordLoginManager"
    
    private val DISCORD_SCOPES: List<String> = listOf("openid", "email", "identify", "sdk.social_layer_presence")
    /**
     * Scopes are joined with the URL-encoded space, giving
     * "openid%20email%20identify%20sdk.social_layer_presence" as one ready-to-use query value.
     */
    val DISCORD_SCOPE = DISCORD_SCOPES.joinToString("%20")
    
    internal const val ACCESS_TOKEN_ERROR = "-99"
    internal const val WEB_ERROR = "-100"

    internal fun openDiscordSignInWeb(context: Context, scope: String = DISCORD_SCOPE, callback: (DiscordSignInAction) -> Unit) {
        // A new id per call ties the redirect to this attempt; handleDiscordScheme rejects a deep
        // link carrying any other id.
        val messageId = UUID.randomUUID().toString()
        val url = loadDiscordSignInWeb(messageId, scope)
        val finalUrl = URLUtils.addURLQuery(url, "lrsag", LogRetentionHelper.lrsag.code.toString())
        PassportLogUtil.i(
            msg = "$TAG openDiscordSignInWeb",
            tag = "passport/login/thirdAgent/Discord"
        )
        SchemeActivity().registerDeepLinkListener("discord") { uri ->
            val token = handleDiscordScheme(uri, messageId)
            if (token != null) {
                callback(DiscordSignInAction.Success(token))
            } else {
                callback(DiscordSignInAction.Failure(ACCESS_TOKEN_ERROR))
            }
        }
        openUri(context, finalUrl) {
            callback(DiscordSignInAction.Failure(WEB_ERROR))
        }
    }

    private fun openUri(
        context: Context,
        url: String,
        onError: (Throwable) -> Unit
    ) {
        LogUtils.i("$TAG opening URI")

        try {
            CustomTabsIntent.Builder()
                .build()
                .also {
                    // NEW_TASK lets a non-Activity context start the tab, and NO_HISTORY keeps the
                    // sign-in page out of the back stack once it is left.
                    it.intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    it.intent.putExtra(
                        "com.android.browser.application_id",
                        context.packageName
                    )
                    it.launchUrl(context, Uri.parse(url))
                    LogUtils.i("$TAG opened URI in Custom Tabs")
                }
        } catch (err: Throwable) {
            // Custom Tabs unavailable, fall back to an external browser
            try {
                // Reached only if the Custom Tabs launch throws; onError runs only when this
                // fallback throws too.
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
                LogUtils.i("$TAG opened URI in external browser")
            } catch (err: Throwable) {
                LogUtils.e("$TAG openUri failed")
                onError(err)
            }
        }
    }

    /**
     * Returns null when the uri, its message_id or its token is missing, or when message_id
     * differs from the expected one. For example, message_id=abc against expected xyz yields null
     * even with a token present.
     */
    internal fun handleDiscordScheme(uri: Uri?, messageId: String?): String? {
        val uriMessageId = uri?.getQueryParameter("message_id")
        val accessToken = uri?.getQueryParameter("token")
        if (uri == null || uriMessageId == null || accessToken == null) {
            LogUtils.e("$TAG handleDiscordScheme: uri is null or message_id/token is null", logTag = "passport/login/thirdAgent/Discord")
            return null
        }
        if (uriMessageId != messageId) {
            LogUtils.e("$TAG handleDiscordScheme: message_id is not matched", logTag = "passport/login/thirdAgent/Discord")
            return null
        }
        return accessToken
    }
}
