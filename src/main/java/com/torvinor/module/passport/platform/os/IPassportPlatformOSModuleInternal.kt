/*
 * Declares the passport operations that other modules call: password, ticket and third-party
 * sign-ins, token checks, sign-out and the stored account list, web tokens, the age gate and the
 * server region. Calls that wait on the passport answer through a callback, either an action type
 * with Success and Failure cases or a pair of success and failure lambdas. Account, history,
 * age-gate and region reads return directly. PassportPlatformOSDispatcher maps the game's named
 * calls onto these methods.
 */
package com.torvinor.module.passport.platform.os

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.platform.account.oversea.sdk.SignOutStrategy
import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.SignInHistory
import com.landaren.platform.account.oversea.sdk.manager.DomainRegion
import com.landaren.platform.account.oversea.sdk.manager.LoginType
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByAuthTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByPasswordAction
import com.landaren.platform.account.oversea.sdk.manager.callback.AppLoginByThirdPartyAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ConfirmVNRealnameWebV4Action
import com.landaren.platform.account.oversea.sdk.manager.callback.LoadTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.ReactivateAccountAction
import com.landaren.platform.account.oversea.sdk.manager.callback.SignOutCallback
import com.landaren.platform.account.oversea.sdk.manager.callback.UpdateTicketAction
import com.landaren.platform.account.oversea.sdk.manager.callback.VerifyTokenAction

/** The overseas passport as the other modules reach it (ComboInternal.passportPlatformOSInternal()). */
interface IPassportPlatformOSModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    fun hasInitialized(): Boolean
    fun isEnabled(): Boolean
    fun passportAppId(): String
    fun hoyolabAuthorizeKey(): String

    /**
     * PassportPlatformOSDispatcher passes LoginType.EMAIL for password and ticket sign-ins, and
     * LoginType.GOOGLE for third-party ones, when the game sends no matching login_type.
     */
    fun appLoginByPassword(username: String, password: String, loginType: LoginType, callback: (AppLoginByPasswordAction) -> Unit)
    fun appLoginByAuthTicket(authTicket: String, loginType: LoginType, callback: (AppLoginByAuthTicketAction) -> Unit)
    fun appLoginByThirdParty(thirdPartyToken: String, loginType: LoginType, callback: (AppLoginByThirdPartyAction) -> Unit)
    /**
     * The dispatcher treats a Success from either check as a full sign-in.
     */
    fun autoSignInVerify(callback: (VerifyTokenAction) -> Unit)
    fun accountListSignInVerify(aid: String, callback: (VerifyTokenAction) -> Unit)
    fun reactivateAccount(
        reactivateActionTicket: String,
        loginType: LoginType,
        thirdPartyToken: String?,
        thirdPartySignInTime: Long?,
        callback: (ReactivateAccountAction) -> Unit,
    )

    /**
     * The strategy decides whether the account stays in the sign-in history.
     */
    fun signOut(strategy: SignOutStrategy, callback: SignOutCallback?)
    /**
     * The Boolean result goes back to the game unchanged, as "deleted".
     */
    fun deleteAccountByAid(aid: String): Boolean
    fun deleteAllAccounts(): Boolean
    /**
     * Null means that no account is signed in; both the dispatcher and PassportCookieToken rely on
     * this.
     */
    fun getCurrentAccount(): Account?
    fun getCurrentAccountInMemory(): Account?
    fun getSignInHistory(excludeThirdParty: Boolean): SignInHistory?
    fun migrateMDKAccountsToSignHistory(signInHistory: SignInHistory)
    fun migrateMDKAccountToCurrentAccount(account: Account, lastSignedInTimeMillis: Long)
    fun getAccountListMigrationStatus(): Boolean
    fun setAccountListMigrationStatus(status: Boolean)
    fun clearLastLoginAccountName()

    fun getWebHelper(): IPassportOSWebHelper?
    fun updateGameTokenAndDeleteSToken(gameToken: String)
    /**
     * The failure code may be null; the dispatcher then reports -1.
     */
    fun getCrossTokenUrlBySToken(
        destUrl: String,
        onSuccess: (crossTokenUrl: String) -> Unit,
        onFailure: (code: Int?, displayMessage: String?) -> Unit
    )

    fun getDiscordRolePresenceData(
        gameBiz: String,
        region: String,
        gameUid: String,
        onSuccess: (accessToken: String, scope: String?, expireAt: Long, activityJson: String?) -> Unit,
        onFailure: (code: Int?, displayMessage: String?) -> Unit
    )

    /**
     * PassportCookieToken treats an empty string as "no token".
     */
    fun refreshCookieTokenCloud(resultCallback: (String) -> Unit)

    /**
     * The ticketId from a Success here is the one that updateTicket takes.
     */
    fun loadTicket(ageGatePayload: String, callback: (LoadTicketAction) -> Unit)
    fun updateTicket(ticketId: String, birthday: String?, parentEmail: String?, callback: (UpdateTicketAction) -> Unit)
    fun getAgeGateType(): String?

    fun isServerRegionEnable(): Boolean
    /**
     * Null when no region is set; the dispatcher then reports a null region.
     */
    fun getCurrentRegion(): DomainRegion?
    fun setCurrentRegion(region: String?)
    fun setBoxAndRegionCookie(url: String)
    fun setAgeGateCountryCookie(url: String)

    fun confirmVNRealnameWebV4(callback: (ConfirmVNRealnameWebV4Action) -> Unit)
}
