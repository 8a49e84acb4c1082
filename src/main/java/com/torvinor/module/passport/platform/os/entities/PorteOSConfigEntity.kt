/*
 * Holds the application, identifiers, environment, client keys, domains and feature flags as one
 * immutable value so that they can be passed around together.
 */
package com.torvinor.module.passport.platform.os.entities

import android.app.Application
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme
import com.landaren.platform.account.oversea.sdk.manager.PorteOsEnvironment

/**
 * Some defaulted parameters come before required ones, so a caller who leaves them out must name
 * the later arguments. Being a data class, equality, hashCode and copy cover every field,
 * including app.
 */
data class PorteOSConfigEntity(
    val app: Application,
    val appId: String,
    val environment: PorteOsEnvironment,
    val gameBiz: String,
    val appVersion: String,
    val languageCode: String,
    val googleClientId: String,
    val twitterKey: String,
    val twitterClientId: String,
    val discordClientId: String = "",
    val deviceId: String,
    val product: HoYoverseProducts,
    val clientType: Int,
    val shouldInitDeviceFP: Boolean = false,
    val maxHistoryCount: Int,
    val autoExchangeToken: Boolean = false,
    val sdkPassportDomainOS: String,
    val sdkPassportDomainOSUs: String,
    val sdkPassportDomainOSEu: String,
    val sdkPassportStaticDomainOS: String,
    val webviewTheme: WebviewTheme,
    val enableGeeTest4: Boolean = false
)
