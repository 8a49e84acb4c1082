package com.landaren.platform.account.oversea.sdk.manager.callback

import com.landaren.platform.account.oversea.sdk.domain.model.Account
import com.landaren.platform.account.oversea.sdk.domain.model.AccountException
import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType

/**
 * Results of the passport calls, given on the main thread. A sign-in's [ageGatePayload] is set
 * while the account's age is not known yet; it opens an age-gate ticket (loadTicket).
 */
sealed class AppLoginByPasswordAction {
    data class Success(val account: Account, val ageGatePayload: String?) : AppLoginByPasswordAction()
    data class Failure(val exception: AccountException) : AppLoginByPasswordAction()
}

sealed class AppLoginByAuthTicketAction {
    data class Success(val account: Account, val ageGatePayload: String?) : AppLoginByAuthTicketAction()
    data class Failure(val exception: AccountException) : AppLoginByAuthTicketAction()
}

sealed class AppLoginByThirdPartyAction {
    data class Success(val account: Account, val ageGatePayload: String?) : AppLoginByThirdPartyAction()
    data class Failure(val exception: AccountException) : AppLoginByThirdPartyAction()
}

sealed class ReactivateAccountAction {
    data class Success(val account: Account, val ageGatePayload: String?) : ReactivateAccountAction()
    data class Failure(val exception: AccountException) : ReactivateAccountAction()
}

sealed class VerifyTokenAction {
    data class Success(val account: Account) : VerifyTokenAction()
    data class Failure(val exception: AccountException) : VerifyTokenAction()
}

/** [status]: 1 needs the birthday, 2 passed, 3 waits for a parent's consent, 4 refused. */
sealed class LoadTicketAction {
    data class Success(val ticketId: String, val status: Int, val ageGateType: String) : LoadTicketAction()
    data class Failure(val exception: AccountException) : LoadTicketAction()
}

sealed class UpdateTicketAction {
    data class Success(val status: Int) : UpdateTicketAction()
    data class Failure(val exception: AccountException) : UpdateTicketAction()
}

sealed class ConfirmVNRealnameWebV4Action {
    object Success : ConfirmVNRealnameWebV4Action()
    data class Failure(val exception: AccountException) : ConfirmVNRealnameWebV4Action()
}

interface IPassportTokenCallback {
    fun onFailure(exception: AccountException)
}

interface ExchangeTokenCallback : IPassportTokenCallback {
    fun onSuccess(token: String)
}

interface IGetCrossTokenUrlCallback : IPassportTokenCallback {
    fun onSuccess(crossTokenUrl: String)
}

interface SignOutCallback {
    fun onSuccess()
    fun onFailure(exception: AccountException)
}

/** What the user centre page asks of the app, or how it ended. */
sealed class UserCenterWebViewAction {
    /** The page binds a third-party account and needs its token; answer it through one of the two. */
    class NeedGetThirdToken(
        val thirdTokenType: PorteOSWebviewThirdPartyType,
        val onGetThirdTokenSuccess: (String) -> Unit,
        val onGetThirdTokenFailure: (String) -> Unit,
    ) : UserCenterWebViewAction()

    object Close : UserCenterWebViewAction()
    object TokenInvalid : UserCenterWebViewAction()
    object AccountSwitched : UserCenterWebViewAction()
    object AccountDeleted : UserCenterWebViewAction()
    object PasswordChanged : UserCenterWebViewAction()
    object ExchangeTokenFailure : UserCenterWebViewAction()
}
