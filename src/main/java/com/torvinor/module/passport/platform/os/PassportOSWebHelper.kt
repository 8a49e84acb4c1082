/*
 * Builds the user-centre URL from the third parties that have configured clients, opens it in a
 * PassportWebDialog and passes the page's JSON messages to the caller as actions. The dialog is
 * shown before its final URL is known. It loads the cross-token URL when the passport returns one,
 * and the plain URL otherwise. A token request leaves the dialog open, so one page can send the
 * caller several actions.
 */
package com.torvinor.module.passport.platform.os

import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.manager.callback.UserCenterWebViewAction
import com.landaren.platform.account.oversea.sdk.webview.UserCenterUrl
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * Shows the passport's pages in a PassportWebDialog. The user centre's messages
 * ({"action": …}) become UserCenterWebViewActions; every action but a third-party token request
 * ends the page.
 */
object PassportOSWebHelper : IPassportOSWebHelper {

    /**
     * These actions end the page. Any other action that is not a token request is ignored, and the
     * dialog stays open.
     */
    private val ENDINGS = mapOf(
        "close" to UserCenterWebViewAction.Close,
        "token_invalid" to UserCenterWebViewAction.TokenInvalid,
        "account_switched" to UserCenterWebViewAction.AccountSwitched,
        "account_deleted" to UserCenterWebViewAction.AccountDeleted,
        "password_changed" to UserCenterWebViewAction.PasswordChanged,
        "exchange_token_failure" to UserCenterWebViewAction.ExchangeTokenFailure,
    )

    override fun showUserCenterWeb(callback: (UserCenterWebViewAction) -> Unit) {
        // With no current activity, nothing is shown and the callback is never called.
        val activity = ComboApplication.getCurrentActivity() ?: return
        val combo = ComboConfigHandler.comboConfig
        // Only third parties with a client id are offered for binding. For example, setting only
        // googleClientId gives [GOOGLE] and turns Discord rich presence off. A null config gives
        // an empty list.
        val bindPlats = listOfNotNull(
            PorteOSWebviewThirdPartyType.GOOGLE.takeIf { !combo?.googleClientId.isNullOrEmpty() },
            PorteOSWebviewThirdPartyType.TWITTER.takeIf { !combo?.twitterClientId.isNullOrEmpty() },
            PorteOSWebviewThirdPartyType.DISCORD.takeIf { !combo?.discordClientId.isNullOrEmpty() },
        )
        val url = UserCenterUrl(
            isGuest = false,
            bindPlats = bindPlats,
            vnRealnameWebV4Enabled = false,
            discordRpEnabled = PorteOSWebviewThirdPartyType.DISCORD in bindPlats,
        ).url()
        // The dialog is lateinit because the message handler, which is passed to the constructor,
        // answers through the dialog itself.
        lateinit var dialog: PassportWebDialog
        // The second lambda reports Close to the caller.
        dialog = PassportWebDialog(activity, { message ->
            val type = PorteOSWebviewThirdPartyType.fromTypeStr(message.optString("type"))
            val ending = ENDINGS[message.optString("action")]
            // A token request needs a known type. With an unknown type the message matches nothing
            // and is dropped.
            if (message.optString("action") == "need_third_token" && type != null) {
                // Sends the result to the page: a success carries code "0" and the token, and a
                // failure carries the caller's code and an empty token.
                fun answer(code: String, token: String) = dialog.answerPage(
                    JSONObject().put("action", "third_token").put("type", type.typeStr).put("code", code).put("token", token)
                )
                callback(UserCenterWebViewAction.NeedGetThirdToken(type, { answer("0", it) }, { answer(it, "") }))
            } else if (ending != null) {
                // The dialog closes before the caller hears the ending.
                dialog.dismiss()
                callback(ending)
            }
        }, { callback(UserCenterWebViewAction.Close) })
        // The box and region cookies are set for the URL before the dialog loads anything.
        PorteOSNonUI.setBoxAndRegionCookie(url)
        dialog.show()
        // The page knows the account by a one-time cross token; without one it asks to sign in again.
        PassportPlatformOSModule.getCrossTokenUrlBySToken(url, dialog::load) { _, _ -> dialog.load(url) }
    }
}
