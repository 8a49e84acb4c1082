package com.landaren.platform.account.oversea.sdk.data.remote.entity

import android.content.Context

/** An A/B-test result ([sceneId] and its [configValue]) kept on the device under [spKey]. */
interface IABTestConfigEntity {

    val sceneId: String

    val configValue: String

    val spKey: String?

    fun saveToLocal(context: Context) {
        val key = spKey ?: return
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .putString("${key}_sceneId", sceneId)
            .putString("${key}_configKey", configValue)
            .apply()
    }

    companion object {
        const val SP_NAME = "passport_os_sp"

        /** The scene id and config value saved under [spKey], or null unless both are there. */
        fun loadFromLocal(context: Context, spKey: String): Pair<String, String>? {
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val sceneId = sp.getString("${spKey}_sceneId", null) ?: return null
            val configValue = sp.getString("${spKey}_configKey", null) ?: return null
            return Pair(sceneId, configValue)
        }
    }
}
