package com.dalvivex.sdk.platform.constants

import android.net.Uri
import com.landaren.combo.config.ConfigCenter

/** Where the overseas SDK's servers and web pages are: under the SDK's base URL. */
object MDKOverSeaDomain {
    fun getBaseSdkLogin(): String = ConfigCenter.currentConfig().baseUrl()

    /** The age-gate page for a login's age-gate payload. */
    fun getAgeGateUrl(payload: String?): String =
        page("web/age-gate").appendQueryParameter("payload", payload.orEmpty()).build().toString()

    /** The user centre page of an account; otherSignType lists the other logins, e.g. "google,discord". */
    fun getUserCenterUrl(uid: String, token: String, otherSignType: String): String =
        page("web/user-center").appendQueryParameter("uid", uid).appendQueryParameter("token", token)
            .appendQueryParameter("sign_type", otherSignType).build().toString()

    private fun page(path: String): Uri.Builder = Uri.parse(getBaseSdkLogin() + path).buildUpon()
}
