package com.landaren.platform.account.oversea.sdk

import com.landaren.combo.config.ConfigCenter
import com.torvinor.openapi.ComboApplication

/** What the passport SDK knows of the app: its package and its Discord client id (switch "discord_client_id"). */
object PorteOSInfo {
    val packageName: String
        get() = ComboApplication.getContext()?.packageName.orEmpty()

    val discordClientId: String
        get() = ConfigCenter.prodConfig().config["discord_client_id"]?.toString().orEmpty()
}
