/*
 * Receives either the access token with its optional scope, expiry time and activity JSON, or an
 * AccountException.
 */
package com.landaren.platform.account.oversea.sdk.manager.callback

import com.landaren.platform.account.oversea.sdk.domain.model.AccountException

interface IGetDiscordRolePresenceDataCallback : IPassportTokenCallback {
    fun onSuccess(
        accessToken: String,
        scope: String?,
        expireAt: Long,
        activityJson: String?,
    )

    override fun onFailure(exception: AccountException)
}
