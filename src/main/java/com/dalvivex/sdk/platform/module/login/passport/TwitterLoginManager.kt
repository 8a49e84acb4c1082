package com.dalvivex.sdk.platform.module.login.passport

import android.app.Activity
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler

sealed class TwitterSignInAction {
    data class Success(val accessToken: String) : TwitterSignInAction()

    /** errorCode: "-99" for a bad deep link, "-100" when no browser could open. */
    data class Failure(val errorCode: String) : TwitterSignInAction()
}

/** Twitter's sign-in (OAuth 2) on the passport's page in the browser. */
object TwitterLoginManager {
    fun openTwitterSignInV2Web(activity: Activity, callback: (TwitterSignInAction) -> Unit) {
        ThirdPartyWebSignIn.open(activity, "twitter", ComboConfigHandler.getTwitterClientId().orEmpty(),
            { callback(TwitterSignInAction.Success(it)) }, { callback(TwitterSignInAction.Failure(it)) })
    }
}
