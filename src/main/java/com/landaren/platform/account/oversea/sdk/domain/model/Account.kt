package com.landaren.platform.account.oversea.sdk.domain.model

import com.landaren.platform.account.oversea.sdk.manager.LoginType

/**
 * A passport account as the device keeps it. [token] is the session token (stoken); it is empty
 * once the game took over with its game token. [box] is the server region that holds the account.
 */
data class Account(
    val aid: String,
    val mid: String,
    val name: String,
    val loginType: LoginType,
    val token: String,
    val gameToken: String,
    val box: String,
    val lastSignedInTimeMillis: Long,
)

/** The accounts signed in on this device, the latest first. */
data class SignInHistory(val accounts: List<Account>)

/** A failed passport call: the server's retcode (or a negative local code) and its messages. */
class AccountException(
    val code: Int,
    val displayMsg: String?,
    val debugMsg: String? = null,
) : Exception(displayMsg ?: debugMsg)
