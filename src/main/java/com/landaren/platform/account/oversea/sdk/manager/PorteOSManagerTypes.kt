package com.landaren.platform.account.oversea.sdk.manager

/** How an account signs in; [value] is the name the passport server knows it by. */
enum class LoginType(val value: String, val isThirdParty: Boolean) {
    EMAIL("email", false),
    USERNAME("username", false),
    GOOGLE("google", true),
    FACEBOOK("facebook", true),
    TWITTER("twitter", true),
    DISCORD("discord", true),
}

/**
 * Server region: the passport domain the account calls go to. [DEFAULT] uses the main domain,
 * the others their own.
 */
enum class DomainRegion(val value: String) {
    DEFAULT("os"),
    US("us"),
    EU("eu");

    companion object {
        fun fromValue(value: String?): DomainRegion? =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}

enum class PorteOsEnvironment {
    PROD,
    SANDBOX,
}
