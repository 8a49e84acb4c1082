package com.dalvivex.sdk.platform.module.login

import com.dalvivex.sdk.platform.PassportOSHelper
import com.dalvivex.sdk.platform.entity.AccountEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction
import com.torvinor.module.platform.http.SimpleSubscriber

/**
 * Logs in again, with no screen of its own ("Common.Loading" while it runs), with the account
 * kept from the last login: a third party's account through its agent's cached sign-in, the
 * passport's current account through the passport's sign-in check, any other by checking its
 * token. When that fails the login screen opens.
 */
class AutoLoginNoticePresenter :
    FlexibleLoginPresenter<AutoLoginNoticePresenter, FlexibleLoginModel>("Common.Loading", FlexibleLoginModel()) {

    fun autoLogin(account: AccountEntity) {
        val platform = PLATFORMS[account.type]
        if (platform != null) {
            initOtherLoginAgent(listOf(platform))
            loginWithCache(account)
            return
        }
        val passport = ComboInternal.passportPlatformOSInternal()
        if (passport != null && passport.getCurrentAccount()?.aid == account.uid) {
            passport.autoSignInVerify { action ->
                if (action is VerifyTokenAction.Success) {
                    val verified = AccountEntity(account.uid, action.account.gameToken, account.type, account.country)
                    verified.loginAccount = account.loginAccount
                    LoginManager.getInstance()
                        .afterLogin(false, false, false, false, verified, null, interfaceId, LoginManager.ACCOUNT_LOGIN)
                } else {
                    showLogin()
                }
            }
            return
        }
        mModel.verify(account.uid, account.token).subscribe(object : SimpleSubscriber<ThirdPartyLoginEntity>() {
            override fun call(t: ThirdPartyLoginEntity) {
                LoginManager.getInstance()
                    .afterLogin(false, false, false, false, account, null, interfaceId, LoginManager.ACCOUNT_LOGIN)
            }

            override fun handleOnError(e: Throwable?) = showLogin()
        }).let { compositeSubscription.add(it) }
    }

    private fun showLogin() {
        PassportOSHelper.clearLoginStatus()
        ReplaceableUIManager.getInterfaceEvent("Login.OverseaAccountLogin").showUI()
    }

    private companion object {
        val PLATFORMS = mapOf(4 to "gl", 5 to "fb", 6 to "tw", 7 to "dc")
    }
}
