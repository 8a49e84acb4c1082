package com.torvinor.module.passport.platform.os.combo.config

import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.account.oversea.sdk.HoYoverseProducts
import com.landaren.platform.account.oversea.sdk.WebviewTheme
import com.torvinor.module.passport.platform.os.entities.ComboABTestConfigEntity
import com.torvinor.module.passport.platform.os.entities.ComboConfigEntity

/**
 * The passport's part of the product config: the client ids (switches of prod, which the login
 * reads too) and, in section "passport_os", the theme and the A/B scenes.
 */
object ComboConfigHandler {

    var comboConfig: ComboConfigEntity? = null
        private set

    fun onProdConfigReady(prod: Map<String, Any?>, section: Map<*, *>) {
        fun text(key: String) = (section[key] ?: prod[key])?.toString().orEmpty()
        val scenes = (section["ab_test_scenes"] as? Map<*, *>).orEmpty()
        comboConfig = ComboConfigEntity(
            product = HoYoverseProducts.GAME,
            twitterKey = text("twitter_key"),
            twitterClientId = text("twitter_client_id"),
            discordClientId = text("discord_client_id"),
            googleClientId = text("google_client_id"),
            webviewTheme = if (text("webview_theme") == "dark") WebviewTheme.DARK else WebviewTheme.LIGHT,
            hoyolabAuthorizeKey = text("authorize_key"),
            enableGeeTest4 = section["enable_geetest4"] == true,
            abTestConfig = ComboABTestConfigEntity(scenes.entries.associate { it.key.toString() to it.value.toString() }),
        )
    }

    fun getTwitterClientId(): String? = comboConfig?.twitterClientId

    fun getDiscordClientId(): String? = comboConfig?.discordClientId

    /** The product's Facebook app id (prod "facebook_client_id"), for its sign-in and binding. */
    fun getFacebookClientId(): String = ConfigCenter.prodConfig().config["facebook_client_id"]?.toString().orEmpty()
}
