/*
 * Maps the bind type to a web sign-in route and a client id, then hands the sign-in to
 * ThirdPartyWebSignIn, whose success passes on the token.
 */
package com.dalvivex.sdk.platform.module.bind

import android.app.Activity
import com.dalvivex.sdk.platform.module.login.passport.ThirdPartyWebSignIn
import com.torvinor.module.passport.platform.os.combo.config.ComboConfigHandler

/** Gets a Google (type 4) or Facebook (type 5) token for binding it to the account. */
class ThirdPartyBindManager private constructor() {

    fun thirdLogin(activity: Activity?, type: Int, onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        val route = when (type) {
            4 -> "google"
            5 -> "facebook"
            else -> null
        }
        // Any other type, such as 6, or a null activity fails at once without opening a page.
        if (activity == null || route == null) {
            onFailure()
            return
        }
        // Google's id is empty when the combo config or its id is null.
        val clientId = if (type == 4) ComboConfigHandler.comboConfig?.googleClientId.orEmpty() else ComboConfigHandler.getFacebookClientId()
        ThirdPartyWebSignIn.open(activity, route, clientId, onSuccess) { onFailure() }
    }

    companion object {
        private val INSTANCE = ThirdPartyBindManager()

        @JvmStatic
        fun getInstance(): ThirdPartyBindManager = INSTANCE
    }
}
