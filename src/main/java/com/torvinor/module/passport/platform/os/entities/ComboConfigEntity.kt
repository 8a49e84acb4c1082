/*
 * Groups one product's sign-in settings: third-party login keys and client IDs, webview theme, a
 * GeeTest 4 switch and A/B test settings.
 */
package com.torvinor.module.passport.platform.os.entities

import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme

/**
 * Only discordClientId has a default, so callers must pass the other eight values; being a data
 * class, instances compare by value.
 */
data class ComboConfigEntity(
    val product: HoYoverseProducts,
    val twitterKey: String,
    val twitterClientId: String,
    val discordClientId: String = "",
    val googleClientId: String,
    val webviewTheme: WebviewTheme,
    val hoyolabAuthorizeKey: String,
    val enableGeeTest4: Boolean,
    val abTestConfig: ComboABTestConfigEntity
)
