/*
 * Builds the mobile login-platform URL opened at the game user center route, encoding guest
 * status, the bound third-party platforms and two feature switches as query parameters.
 */
package com.landaren.platform.account.oversea.sdk.webview

import com.landaren.platform.account.oversea.sdk.webview.js.bridge.PorteOSWebviewThirdPartyType

class UserCenterUrl(
    private val isGuest: Boolean,
    private val bindPlats: List<PorteOSWebviewThirdPartyType>,
    private val vnRealnameWebV4Enabled: Boolean,
    private val discordRpEnabled: Boolean,
) : LoginPlatformWeb() {
    override fun url(): String {
        val params = getParams(
            params = hashMapOf(
                "is_guest" to if (isGuest) "1" else "0",
                "bind_plat" to bindPlats.joinToString(",") { PorteOSWebviewThirdPartyType.toBindPlat(it) },
                "enable_vn_webview_realname" to if (vnRealnameWebV4Enabled) "true" else "false",
                "enable_dc_rp" to if (!discordRpEnabled) null else "1",
            ),
        )
        return "${host()}/${uePath()}login-platform/mobile.html?$params#/game-user-center"
    }
}
