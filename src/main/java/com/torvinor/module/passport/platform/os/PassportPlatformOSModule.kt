/*
 * Implements the internal passport module as a singleton that holds no state of its own and
 * forwards nearly every call to the PorteOSNonUI SDK, PassportPlatformOSHandler or
 * AccountListMigrationHandler. The lifecycle calls work together. init registers a listener so the
 * handler learns when the production config is ready. onGameInitStart initialises the handler and
 * then adds a ServerRegionInterceptor to the default network client. onGameInitSuccess notifies
 * the handler afterwards. Enablement checks, the app id, the authorize key and the web helper come
 * from the handler, and migration status comes from the migration handler. Where the SDK reports
 * through callback interfaces, this object adapts them into Kotlin lambdas and reduces a failure
 * to a code and one message string.
 */
package com.torvinor.module.passport.platform.os

import android.app.Application
import com.torvinor.module.passport.platform.os.migration.AccountListMigrationHandler
import com.torvinor.module.passport.platform.os.region.ServerRegionInterceptor
import com.torvinor.module.passport.platform.os.utils.PassportLogUtil
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.oversea.sdk.PorteOSNonUI
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.manager.DomainRegion
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByPasswordAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByThirdPartyAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ConfirmVNRealnameWebV4Action
import com.landaren.platform.account.oversea.sdk.manager.callback.ExchangeTokenCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IGetCrossTokenUrlCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.IGetDiscordRolePresenceDataCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.LoadTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ReactivateAccountAction
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.UpdateTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction

public object PassportPlatformOSModule: IPassportPlatformOSModuleInternal {

    override fun onGameInitStart() {
        PassportPlatformOSHandler.initPassportPlatformOS()
        // The interceptor is added only after the handler has been initialised, so requests made
        // through the default client from then on pass through it.
        ComboNetClient.default().addInterceptor(ServerRegionInterceptor())
    }

    override fun onGameInitSuccess() {
        PassportPlatformOSHandler.onInitSuccessForPassportPlatformOS()
    }

    /**
     * Game session events (enter, exit, reconnection) and setEnvironment need no work in this
     * module, so their bodies are empty.
     */
    override fun onGameEnter(userId: String, region: String) {
        // no need implement
    }

    override fun onGameExit() {
        // no need implement
    }

    override fun onGameReconnection() {
        // no need implement
    }

    /**
     * This reports the handler's internal enable check, the same one setLanguage uses as a gate,
     * while isEnabled below uses the handler's separate isEnable check.
     */
    override fun hasInitialized(): Boolean {
        return PassportPlatformOSHandler.isEnableInternal()
    }

    override fun setEnvironment(env: Int) {
        // no need implement
    }

    override fun isEnabled(): Boolean {
        return PassportPlatformOSHandler.isEnable()
    }

    override fun passportAppId(): String {
        return PassportPlatformOSHandler.passportAppId()
    }

    override fun hoyolabAuthorizeKey(): String {
        return PassportPlatformOSHandler.getHoyolabAuthorizeKey()
    }

    override fun appLoginByPassword(
        username: String,
        password: String,
        loginType: LoginType,
        callback: (AppLoginByPasswordAction) -> Unit
    ) {
        // The login methods are plain pass-throughs, and the SDK's result action reaches the
        // caller's lambda unchanged.
        PorteOSNonUI.appLoginByPassword(username, password, loginType, callback)
    }

    override fun appLoginByAuthTicket(
        authTicket: String,
        loginType: LoginType,
        callback: (AppLoginByAuthTicketAction) -> Unit
    ) {
        PorteOSNonUI.appLoginByAuthTicket(authTicket, loginType, callback)
    }

    override fun appLoginByThirdParty(
        thirdPartyToken: String,
        loginType: LoginType,
        callback: (AppLoginByThirdPartyAction) -> Unit
    ) {
        PorteOSNonUI.appLoginByThirdParty(thirdPartyToken, loginType, callback)
    }

    override fun autoSignInVerify(callback: (VerifyTokenAction) -> Unit) {
        PorteOSNonUI.autoSignInVerify(callback)
    }

    /**
     * Verification here targets the stored account named by aid, unlike autoSignInVerify, which
     * takes no account argument.
     */
    override fun accountListSignInVerify(aid: String, callback: (VerifyTokenAction) -> Unit) {
        PorteOSNonUI.accountListSignInVerify(aid, callback)
    }

    override fun reactivateAccount(
        reactivateActionTicket: String,
        loginType: LoginType,
        thirdPartyToken: String?,
        thirdPartySignInTime: Long?,
        callback: (ReactivateAccountAction) -> Unit,
    ) {
        // The third-party token and sign-in time are nullable and are forwarded as given,
        // including null.
        PorteOSNonUI.reactivateAccount(
            reactivateActionTicket,
            loginType,
            thirdPartyToken,
            thirdPartySignInTime,
            callback
        )
    }

    override fun signOut(
        strategy: SignOutStrategy,
        callback: SignOutCallback?
    ) {
        PorteOSNonUI.signOut(strategy, callback)
    }

    /**
     * The result is the SDK's own Boolean, and no local bookkeeping is done around the deletion.
     */
    override fun deleteAccountByAid(aid: String): Boolean {
        return PorteOSNonUI.deleteAccountByAid(aid)
    }

    override fun deleteAllAccounts(): Boolean {
        return PorteOSNonUI.deleteAllAccounts()
    }

    override fun getCurrentAccount(): Account? {
        return PorteOSNonUI.getCurrentAccount()
    }

    override fun getCurrentAccountInMemory(): Account? {
        return PorteOSNonUI.getCurrentAccountInMemory()
    }

    override fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory? {
        return PorteOSNonUI.getSignInHistory(excludeThirdParty)
    }

    /**
     * The interface method says SignHistory while the SDK method says SignInHistory, but the call
     * is a direct forward of the same history object.
     */
    override fun migrateMDKAccountsToSignHistory(signInHistory: SignInHistory) {
        PorteOSNonUI.migrateMDKAccountsToSignInHistory(signInHistory)
    }

    override fun migrateMDKAccountToCurrentAccount(
        account: Account,
        lastSignedInTimeMillis: Long
    ) {
        PorteOSNonUI.migrateMDKAccountToCurrentAccount(account, lastSignedInTimeMillis)
    }

    /**
     * The migration status is read from and written to AccountListMigrationHandler rather than the
     * SDK, so this getter and setAccountListMigrationStatus pair only with each other.
     */
    override fun getAccountListMigrationStatus(): Boolean {
        return AccountListMigrationHandler.getAccountListMigrationStatus()
    }

    override fun setAccountListMigrationStatus(status: Boolean) {
        AccountListMigrationHandler.setAccountListMigrationStatus(status)
    }

    override fun clearLastLoginAccountName() {
        PorteOSNonUI.clearLastLoginAccountName()
    }

    override fun getWebHelper(): IPassportOSWebHelper? {
        return PassportPlatformOSHandler.getWebHelper()
    }

    override fun updateGameTokenAndDeleteSToken(gameToken: String) {
        PorteOSNonUI.updateGameTokenAndDeleteSToken(gameToken)
    }

    /**
     * This wraps the SDK's IGetCrossTokenUrlCallback so that callers pass two lambdas, and each
     * SDK callback invokes exactly one of them.
     */
    override fun getCrossTokenUrlBySToken(
        destUrl: String,
        onSuccess: (crossTokenUrl: String) -> Unit,
        onFailure: (code: Int?, displayMessage: String?) -> Unit
    ) {
        PorteOSNonUI.getCrossTokenUrlBySToken(
            destUrl,
            object : IGetCrossTokenUrlCallback {
                override fun onSuccess(crossTokenUrl: String) {
                    onSuccess.invoke(crossTokenUrl)
                }

                override fun onFailure(exception: AccountException) {
                    // The message is displayMsg when it is non-null and non-empty, and otherwise
                    // debugMsg. For example, displayMsg "" with debugMsg "timeout" yields
                    // "timeout", and both null yields null.
                    onFailure.invoke(
                        exception.code,
                        exception.displayMsg?.takeIf { it.length > 0 } ?: exception.debugMsg,
                    )
                }
            }
        )
    }

    /**
     * This uses the same adapter shape as getCrossTokenUrlBySToken. The four success values pass
     * through untouched, and scope and activityJson may be null.
     */
    override fun getDiscordRolePresenceData(
        gameBiz: String,
        region: String,
        gameUid: String,
        onSuccess: (accessToken: String, scope: String?, expireAt: Long, activityJson: String?) -> Unit,
        onFailure: (code: Int?, displayMessage: String?) -> Unit
    ) {
        PorteOSNonUI.getDiscordRolePresenceData(
            gameBiz,
            region,
            gameUid,
            object : IGetDiscordRolePresenceDataCallback {
                override fun onSuccess(
                    accessToken: String,
                    scope: String?,
                    expireAt: Long,
                    activityJson: String?,
                ) {
                    onSuccess.invoke(accessToken, scope, expireAt, activityJson)
                }

                override fun onFailure(exception: AccountException) {
                    // This uses the same fallback as above, so an empty or null displayMsg is
                    // replaced by debugMsg.
                    onFailure.invoke(
                        exception.code,
                        exception.displayMsg?.takeIf { it.length > 0 } ?: exception.debugMsg,
                    )
                }
            }
        )
    }

    /**
     * Only a listener is registered here. The handler's onProdConfigReady runs when the production
     * config reports ready, not during init itself.
     */
    override fun init(context: Application) {
        ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
            override fun onConfigReady() {
                PassportPlatformOSHandler.onProdConfigReady()
            }
        })
    }

    override fun setLanguage(lang: String) {
        // When the internal check is false, the language is neither sent nor stored, so a change
        // made before the module is enabled is dropped.
        if (PassportPlatformOSHandler.isEnableInternal()) {
            PorteOSNonUI.updateLanguage(lang)
        }
    }

    override fun loadTicket(
        ageGatePayload: String,
        callback: (LoadTicketAction) -> Unit
    ) {
        // The age-gate payload is forwarded to the SDK as an opaque string.
        PorteOSNonUI.loadTicket(ageGatePayload, callback)
    }

    override fun updateTicket(
        ticketId: String,
        birthday: String?,
        parentEmail: String?,
        callback: (UpdateTicketAction) -> Unit,
    ) {
        // Birthday and parent email are optional and are passed through as given.
        PorteOSNonUI.updateTicket(ticketId, birthday, parentEmail, callback)
    }

    override fun isServerRegionEnable(): Boolean {
        return PorteOSNonUI.isServerRegionEnable()
    }

    override fun getCurrentRegion(): DomainRegion? {
        return PorteOSNonUI.getCurrentRegion()
    }


    override fun setCurrentRegion(region: String?) {
        // The SDK call is returned directly from a Unit-returning method, so this acts as a plain
        // forward, and a null region reaches the SDK as null.
        return PorteOSNonUI.setCurrentRegion(region)
    }

    override fun setBoxAndRegionCookie(url: String) {
        PorteOSNonUI.setBoxAndRegionCookie(url)
    }

    override fun setAgeGateCountryCookie(url: String) {
        PorteOSNonUI.setAgeGateCountryCookie(url)
    }

    override fun getAgeGateType(): String? {
        return PorteOSNonUI.getAgeGateType()
    }

    override fun confirmVNRealnameWebV4(callback: (ConfirmVNRealnameWebV4Action) -> Unit) {
        // The callback type says WebV4, but the SDK method invoked is confirmVNWebviewRealname.
        PorteOSNonUI.confirmVNWebviewRealname(callback)
    }

    override fun refreshCookieTokenCloud(resultCallback: (String) -> Unit) {
        // The log line is written on every call, before the exchange starts, whatever its outcome.
        PassportLogUtil.i("getCookieToken, Cloud Game call refreshCookieTokenCloud", tag = "getCookieToken")
        // token type 4 is the cookie token
        PorteOSNonUI.exchangeTokens(
            listOf(4),
            object : ExchangeTokenCallback {
                // On success the exchanged token is handed to the caller unchanged.
                override fun onSuccess(token: String) {
                    resultCallback.invoke(token)
                }

                override fun onFailure(exception: AccountException) {
                    // A failure is flattened to an empty string, and the exception's code and
                    // messages are discarded, so callers can only tell success from failure by
                    // whether the string is empty.
                    resultCallback.invoke("")
                }
            }
        )
    }
}
