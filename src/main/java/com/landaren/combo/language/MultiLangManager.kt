package com.landaren.combo.language

import com.landaren.combo.info.SDKInfo
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

/**
 * The SDK's texts by key, in the game's language: asset combo_lang/<language>.json, a plain
 * table of key to text. A key missing there is looked up in English, then shown as itself.
 */
object MultiLangManager {
    private const val FALLBACK = "en"
    private val tables = HashMap<String, JSONObject>()

    fun getString(key: String): String {
        val lang = SDKInfo.callerInfo.language?.ifEmpty { null } ?: FALLBACK
        return table(lang).optString(key, null) ?: table(FALLBACK).optString(key, null) ?: key
    }

    @Synchronized
    private fun table(lang: String): JSONObject = tables.getOrPut(lang) {
        try {
            ComboApplication.getContext().assets.open("combo_lang/$lang.json")
                .bufferedReader().use { JSONObject(it.readText()) }
        } catch (e: java.io.IOException) {
            JSONObject()
        }
    }
}
