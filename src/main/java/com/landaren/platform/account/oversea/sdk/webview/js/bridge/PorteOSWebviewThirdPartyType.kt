/*
 * Maps each webview third-party platform to its short code and to the full name used in bind_plat
 * lists.
 */
package com.landaren.platform.account.oversea.sdk.webview.js.bridge

enum class PorteOSWebviewThirdPartyType(val typeStr: String) {
    GOOGLE("gl"),
    FACEBOOK("fb"),
    TWITTER("tw"),
    DISCORD("dc"),
    ;

    companion object {
        /**
         * Returns null for any code not listed, such as an unknown or differently cased one.
         */
        fun fromTypeStr(typeStr: String): PorteOSWebviewThirdPartyType? {
            return values().firstOrNull { it.typeStr == typeStr }
        }

        fun toBindPlat(type: PorteOSWebviewThirdPartyType): String {
            return when (type) {
                GOOGLE -> "google"
                FACEBOOK -> "facebook"
                TWITTER -> "twitter"
                DISCORD -> "discord"
            }
        }
    }
}
