/*
 * Starts a Discord sign-in for a login agent and turns the result callback into agent state. On
 * success it puts the token under "discord_token" in an Intent on agent.pendingIntent. On failure
 * it reports the code and fails agent.token with a localized message.
 */
package com.dalvivex.sdk.platform.module.login.agent.adapter

import android.app.Activity
import android.content.Intent
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.login.agent.DiscordLoginAgent
import com.dalvivex.sdk.platform.module.login.passport.DiscordLoginManager
import com.dalvivex.sdk.platform.module.login.passport.DiscordSignInAction

internal class PassportDiscordLoginAgentAdapter(val agent: DiscordLoginAgent) {
    fun launchLogin(activity: Activity, backModule: String?) {
        // Cleared first so a token from an earlier attempt cannot linger while this one runs.
        agent.pendingIntent = null
        DiscordLoginManager.openDiscordSignInWeb(activity) { action ->
            when (action) {
                is DiscordSignInAction.Success -> {
                    agent.pendingIntent = (Intent().apply {
                        putExtra("discord_token", action.accessToken)
                    })
                }

                is DiscordSignInAction.Failure -> {
                    // Only WEB_ERROR, raised when no browser opens, gets its own message; every
                    // other code gets the generic one.
                    val msg = if (action.errorCode == DiscordLoginManager.WEB_ERROR) {
                        OSTools.getString("sign_in_thirdparty_discord_web_error")
                    } else {
                        OSTools.getString("login_failed")
                    }
                    agent.reportLoginFailure(action.errorCode)
                    agent.token.onError(OSException(msg))
                }
            }
        }
    }
}
