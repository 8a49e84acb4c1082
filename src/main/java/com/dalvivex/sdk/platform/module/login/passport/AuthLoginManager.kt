package com.dalvivex.sdk.platform.module.login.passport

import android.content.Intent
import android.content.pm.PackageManager
import com.dalvivex.sdk.platform.SchemeActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.webview.DiscordSignInUrl
import com.torvinor.openapi.ComboApplication
import java.util.UUID

/**
 * Login through the community app (APP), when it is installed: the app takes an authorization
 * request that names the game by the passport's authorize key, and answers with a deep link to
 * the "auth" host that echoes the request's message id and carries a one-time sign-in ticket for
 * its player. The passport signs in with that ticket, and the login ends with its account.
 */
object AuthLoginManager {
    const val APP = "com.landaren.hoyolab"
    const val ACTION_AUTHORIZE = "$APP.action.AUTHORIZE"

    val isHoYoLabInstalled: Boolean
        get() = try {
            ComboApplication.getContext().packageManager.getPackageInfo(APP, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    private var displayed = false

    fun setHoYoLabDisplayed(displayed: Boolean) {
        this.displayed = displayed
    }

    fun openHoYoLab(interfaceId: String) {
        val passport = ComboInternal.passportPlatformOSInternal() ?: return fail()
        val messageId = UUID.randomUUID().toString()
        SchemeActivity().registerDeepLinkListener(SchemeActivity.AUTH_HOST) { uri ->
            val ticket = uri?.getQueryParameter("ticket")
            if (ticket == null || uri.getQueryParameter("message_id") != messageId) {
                return@registerDeepLinkListener fail()
            }
            passport.appLoginByAuthTicket(ticket, LoginType.EMAIL) { action ->
                if (action is AppLoginByAuthTicketAction.Success) {
                    val account = AccountEntity(action.account.aid, action.account.gameToken, 2, "")
                    account.loginAccount = action.account.name
                    LoginManager.getInstance().afterLogin(false, false, false, false, account, null, interfaceId, null)
                } else {
                    fail()
                }
            }
        }
        ComboApplication.getContext().startActivity(
            Intent(ACTION_AUTHORIZE).setPackage(APP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("authorize_key", passport.hoyolabAuthorizeKey())
                .putExtra("message_id", messageId)
                .putExtra("callback", DiscordSignInUrl.uriPattern.substringBefore("://") + "://" + SchemeActivity.AUTH_HOST)
        )
    }

    private fun fail() = ReplaceableUIManager.showToast(OSTools.getString("login_failed"), "negative")
}
