package com.torvinor.module.passport.platform.os

import com.landaren.platform.account.oversea.sdk.manager.callback.UserCenterWebViewAction

/** The passport's web pages shown over the game. */
interface IPassportOSWebHelper {
    /** Shows the user centre; the page's requests and its end reach [callback]. */
    fun showUserCenterWeb(callback: (UserCenterWebViewAction) -> Unit)
}
