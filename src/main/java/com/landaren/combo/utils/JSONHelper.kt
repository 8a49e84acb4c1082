package com.landaren.combo.utils

import com.google.gson.Gson

/** JSON text to an object; null when the text is empty or not of that shape. */
object JSONHelper {
    private val gson = Gson()

    @JvmStatic
    fun <T> fromJSON(json: String?, type: Class<T>): T? = try {
        if (json.isNullOrEmpty()) null else gson.fromJson(json, type)
    } catch (e: RuntimeException) {
        null
    }
}
