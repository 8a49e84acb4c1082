/*
 * Drives the Passport-based account center. isUserCenterV2 says this path applies when Passport is
 * open and a Twitter or Discord client id is configured. openUserCenterV2 shows the web page and
 * sends each action the page reports to a handler. When the page asks for a third-party token,
 * Google and Facebook go through ThirdPartyBindManager, while Twitter and Discord open their own
 * sign-in pages and return the token or error code to the page. Two auth-state fields, shared
 * across calls, let a sign-in result count only while its state is still Authing, and closing the
 * page resets both. Account switching, deletion and token invalidation report to the caller's
 * callback and then clear or invalidate the login.
 */
package com.dalvivex.sdk.platform.module.other.passport

import android.os.Handler
import android.os.Looper
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModuleInternal
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaRen.support.utils.ToastUtils
import com.landaren.platform.account.oversea.sdk.manager.callback.UserCenterWebViewAction
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType.DISCORD
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType.FACEBOOK
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType.GOOGLE
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType.TWITTER
import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.callback.UserCenterCallback
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.bind.ThirdPartyBindManager
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.login.passport.AuthState
import com.dalvivex.sdk.platform.module.login.passport.DiscordLoginManager
import com.dalvivex.sdk.platform.module.login.passport.DiscordSignInAction
import com.dalvivex.sdk.platform.module.login.passport.TwitterLoginManager
import com.dalvivex.sdk.platform.module.login.passport.TwitterSignInAction
import com.dalvivex.sdk.platform.module.unregister.UnRegisterManager
import com.dalvivex.sdk.platform.trace.MDKOSTracker

/**
 * Passport SDK 接入后 用户中心 展示逻辑
 *
 * 用户中心跳转逻辑:
 *
 * 1. 用户中心使用Passport SDK 进行展示， 对应 [openUserCenterV2]
 */
object UserCenterV2Manager {

    private const val TAG = "UserCenterV2Manager"

    /**
     * 判断跳转用户中心使用Passport SDK 进行展示
     *
     * @return 如果需要使用Passport 内部 用户中心，那么会返回TRUE
     */
    fun isUserCenterV2(): Boolean {
        // Both checks run before the log call so the log line records each result alongside the
        // Passport flag.
        val twitterClientIdExist = isTwitterClientIdExist()
        val discordClientIdExist = isDiscordClientIdExist()

        PassportLogUtil.i("UserCenterV2Manager, isUserCenterV2New: " +
                "PassportOpen: ${PassportOSHelper.isOpenPassport()} && " +
                "TwitterClientIdExist: $twitterClientIdExist && " +
                "DiscordClientIdExist: $discordClientIdExist",
            tag = "passport/web/userCenter")
        // For example, Passport open with an empty Twitter id and a set Discord id returns true.
        // With Passport closed the result is false whatever ids exist.
        return PassportOSHelper.isOpenPassport() &&
                (twitterClientIdExist || discordClientIdExist)
    }

    private fun isTwitterClientIdExist(): Boolean {
        val twitterClientId = (ComboConfigHandler.getTwitterClientId())
        // A null id and an empty string are both treated as absent.
        return (twitterClientId != null) && twitterClientId.isNotEmpty()
    }

    private fun isDiscordClientIdExist(): Boolean {
        val discordClientId = (ComboConfigHandler.getDiscordClientId())
        return (discordClientId != null) && discordClientId.isNotEmpty()
    }

    /**
     * Twitter 的授权状态
     */
    private var twitterAuthState = AuthState.Other

    /**
     * Discord 的授权状态
     */
    private var discordAuthState = AuthState.Other

    /**
     * 使用Passport SDK 跳转到用户中心
     */
    fun openUserCenterV2(callback: UserCenterCallback?) {
        PassportLogUtil.i("UserCenterV2Manager, openUserCenterV2", tag = "passport/web/userCenter")

        // The usage event is tracked before the page opens. If the web helper is null, the ?. call
        // skips everything, so no page appears and the callback is never called.
        MDKOSTracker.trackUserCenter(1)
        // Each action from the page is routed by type. Only NeedGetThirdToken works without the
        // caller's callback, and any other action type is ignored.
        PassportOSHelper.getPassportWebHelper()?.showUserCenterWeb { webViewAction ->
            when (webViewAction) {
                is UserCenterWebViewAction.NeedGetThirdToken -> handleNeedGetThirdToken(webViewAction)
                is UserCenterWebViewAction.Close -> handleClose(callback)
                is UserCenterWebViewAction.TokenInvalid -> handleTokenInvalid(callback)
                is UserCenterWebViewAction.AccountSwitched -> handleAccountSwitched(callback)
                is UserCenterWebViewAction.AccountDeleted -> handleAccountDeleted(callback)
                is UserCenterWebViewAction.PasswordChanged -> handlePasswordChanged(callback)
                is UserCenterWebViewAction.ExchangeTokenFailure -> handleExchangeTokenFailure(callback)
                else -> Unit
            }
        }
    }

    /**
     * 第三方登录/绑定记得
     *
     * 1.根据不同的[action.thirdTokenType]获取对应的第三方Token后，将第三方Token数据通过[action.onGetThirdTokenSuccess]回传给网页
     *
     * 2.如果获取第三方Token失败的话，调用[action.onGetThirdTokenFailure]进行错误提示
     */
    internal fun handleNeedGetThirdToken(action: UserCenterWebViewAction.NeedGetThirdToken) {
        PassportLogUtil.i("UserCenterV2Manager, " +
                "start to handleNeedGetThirdToken bridge, " +
                "thirdTokenType: ${action.thirdTokenType.name}",
            tag = "passport/web/userCenter")
        // Without a current activity neither sign-in flow can start. The request is dropped
        // without calling the action's success or failure, so the page gets no answer.
        val currentActivity = ComboApplication.getCurrentActivity()
        if (currentActivity == null) {
            PassportLogUtil.e("UserCenterV2Manager, " +
                    "handleNeedGetThirdToken bridge from website fail because activity is null",
                tag = "passport/web/userCenter")
            return
        }
        val thirdTokenType = action.thirdTokenType
        when (thirdTokenType) {
            GOOGLE, FACEBOOK -> {
                // Google and Facebook are turned into integer account types by
                // toAccountEntityType. On failure the page always receives the fixed error code
                // "-1".
                ThirdPartyBindManager.getInstance().thirdLogin(ComboApplication.getCurrentActivity(),
                    toAccountEntityType(thirdTokenType),
                    { thirdToken ->
                        PassportLogUtil.i("UserCenterV2Manager, " +
                                "thirdLogin callback success, " +
                                "thirdTokenType: ${thirdTokenType.name}",
                            tag = "passport/web/userCenter")
                        action.onGetThirdTokenSuccess(thirdToken)
                    },
                    {
                        PassportLogUtil.i("UserCenterV2Manager, " +
                                "thirdLogin callback failure, " +
                                "thirdTokenType: ${thirdTokenType.name}",
                            tag = "passport/web/userCenter")
                        action.onGetThirdTokenFailure("-1")
                    })
            }
            TWITTER -> {
                // Authing is set before the sign-in page opens so the callback below can check the
                // request is still pending. handleClose resets the state to Other, so a result
                // that arrives after the page closes is logged and dropped instead of reaching the
                // page.
                twitterAuthState = AuthState.Authing
                TwitterLoginManager.openTwitterSignInV2Web(currentActivity) { twitterAction ->
                    if (twitterAuthState != AuthState.Authing) {
                        PassportLogUtil.e("UserCenterV2Manager openTwitterSignInV2Web " +
                                "callback aborted because twitterAuthState is not Authing",
                            tag = "passport/web/userCenter")
                        twitterAuthState = AuthState.Other
                        return@openTwitterSignInV2Web
                    }

                    twitterAuthState = AuthState.Other
                    // A Failure passes the sign-in error code to the page unchanged, and a Success
                    // passes the access token.
                    when (twitterAction) {
                        is TwitterSignInAction.Failure -> {
                            PassportLogUtil.i("UserCenterV2Manager, " +
                                    "openTwitterSignInV2Web callback, " +
                                    "errorCode: ${twitterAction.errorCode}",
                                tag = "passport/web/userCenter")
                            action.onGetThirdTokenFailure(twitterAction.errorCode)
                        }
                        is TwitterSignInAction.Success -> {
                            PassportLogUtil.i("UserCenterV2Manager, " +
                                    "openTwitterSignInV2Web callback success",
                                tag = "passport/web/userCenter")
                            action.onGetThirdTokenSuccess(twitterAction.accessToken)
                        }
                    }
                }
            }
            DISCORD -> {
                // The same pending-state guard as Twitter, using the Discord state field.
                discordAuthState = AuthState.Authing
                DiscordLoginManager.openDiscordSignInWeb(currentActivity, callback = { discordAction ->
                    if (discordAuthState != AuthState.Authing) {
                        PassportLogUtil.e("UserCenterV2Manager openDiscordSignInWeb " +
                                "callback aborted because discordAuthState is not Authing",
                            tag = "passport/web/userCenter")
                        discordAuthState = AuthState.Other
                        return@openDiscordSignInWeb
                    }

                    discordAuthState = AuthState.Other
                    when (discordAction) {
                        is DiscordSignInAction.Failure -> {
                            PassportLogUtil.i("UserCenterV2Manager, " +
                                    "openDiscordSignInWeb callback, " +
                                    "errorCode: ${discordAction.errorCode}",
                                tag = "passport/web/userCenter")
                            action.onGetThirdTokenFailure(discordAction.errorCode)
                        }
                        is DiscordSignInAction.Success -> {
                            PassportLogUtil.i("UserCenterV2Manager, " +
                                    "openDiscordSignInWeb callback success",
                                tag = "passport/web/userCenter")
                            action.onGetThirdTokenSuccess(discordAction.accessToken)
                        }
                    }
                }
                )
            }
            else -> Unit
        }
    }

    /**
     * 关闭用户中心网页
     */
    internal fun handleClose(callback: UserCenterCallback?){
        // Resetting both states here cancels any sign-in still in progress; its later result fails
        // the Authing check and is discarded.
        twitterAuthState = AuthState.Other
        discordAuthState = AuthState.Other
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.Close", tag = "passport/web/userCenter")
        callback?.onSuccess("User Close")
    }

    /**
     * 令牌失效后，自动跳转登录界面
     */
    internal fun handleTokenInvalid(callback: UserCenterCallback?) {
        // The caller hears "Token Invalid" before the login state is invalidated. The toast is
        // posted to the main looper 500 ms later, so it runs after this method has returned.
        callback?.onSuccess("Token Invalid")
        Handler(Looper.getMainLooper()).postDelayed({
            ToastUtils.show(OSTools.getString("token_invalid"))
        }, 500)
        (MHYCombo.accountModule() as IAccountModuleInternal).invalidLoginState()
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.TokenInvalid", tag = "passport/web/userCenter")
    }

    /**
     * 账号切换后，回到新账号的登录界面
     */
    internal fun handleAccountSwitched(callback: UserCenterCallback?) {
        // The caller is told first, then the current account is cleared and listeners are notified
        // through logout.
        callback?.onSuccess("Switch Account")
        logout()
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.AccountSwitched", tag = "passport/web/userCenter")
    }

    /**
     * 账号删除后，回到未登录界面
     */
    internal fun handleAccountDeleted(callback: UserCenterCallback?) {
        callback?.onSuccess("Account Delete")
        // The caller already got "Account Delete" as success before the unregister result is
        // known. logout runs only from the success callback, so if unregistering fails the current
        // account stays set.
        UnRegisterManager.unRegister(
            onUnRegisterSuccessCallback = {
                logout()
            }
        )
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.AccountDeleted", tag = "passport/web/userCenter")
    }

    /**
     * 账号"修改密码"成功，Toast提示
     */
    internal fun handlePasswordChanged(callback: UserCenterCallback?) {
        // The success toast is shown 500 ms later on the main thread, and the caller receives
        // "Change PWD Success".
        Handler(Looper.getMainLooper()).postDelayed({
            ReplaceableUIManager.showToast(OSTools.getString("change_password_success"),
                "positive")
        }, 500)
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.PasswordChanged", tag = "passport/web/userCenter")
        callback?.onSuccess("Change PWD Success")
    }

    /**
     * token交换失败，通常为网络故障
     */
    internal fun handleExchangeTokenFailure(callback: UserCenterCallback?) {
        Handler(Looper.getMainLooper()).postDelayed({
            ReplaceableUIManager.showToast(OSTools.getString("network_time_out"), "negative")
        }, 500)
        PassportLogUtil.i("UserCenterV2Manager, " +
                "UserCenterWebViewAction.ExchangeTokenFailure", tag = "passport/web/userCenter")
        // The caller receives success with "User Close", the same message as a normal close, so it
        // cannot tell this case from a close.
        callback?.onSuccess("User Close")
    }

    private fun logout() {
        // The account is cleared before listeners are told, so any listener reading SdkConfig
        // finds no current account; null entries in the list are skipped.
        SdkConfig.getInstance().clearCurrentAccountEntity()
        LoginManager.getInstance().notifyCallbacks.forEach { callback ->
            callback?.onAccountSwitch()
        }
    }

    /**
     * The when covers the four types with no else branch, so adding a type requires a new branch
     * here before the code compiles. The integers returned are passed to
     * ThirdPartyBindManager.thirdLogin.
     */
    private fun toAccountEntityType(thirdTokenType: PorteOSWebviewThirdPartyType): Int {
        return when (thirdTokenType) {
            GOOGLE -> {
                4
            }
            FACEBOOK -> {
                5
            }
            TWITTER -> {
                6
            }
            DISCORD -> {
                7
            }
        }
    }
}
