package com.landaren.combo.config

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/** The SDK's settings, read once from the app's asset CONFIG_ASSET. */
object ConfigCenter {
    const val CONFIG_ASSET = "combo_config.json"

    /** System property with the base URL of the SDK's server; it wins over "base_url". */
    const val SERVER_PROPERTY = "combo.server"

    private val current: ComboConfig by lazy {
        val text = ComboApplication.getContext().assets.open(CONFIG_ASSET).bufferedReader().use { it.readText() }
        ComboConfig(JsonParser.parseString(text).asJsonObject)
    }

    private val prod: ComboProdConfig by lazy {
        val section = current.json().getAsJsonObject("prod") ?: JsonObject()
        ComboProdConfig(Gson().fromJson(section, object : TypeToken<Map<String, Any?>>() {}.type))
    }

    fun currentConfig(): ComboConfig = current

    fun prodConfig(): ComboProdConfig = prod

    fun packageConfig(): PackageConfig = PackageConfig(current.json().getAsJsonObject("package") ?: JsonObject())

    /** The package's settings of each module ("package" in the app's config). */
    class PackageConfig internal constructor(private val json: JsonObject) {
        fun noticeConfig(): JSONObject = JSONObject((json.getAsJsonObject("notice") ?: JsonObject()).toString())
    }
}
