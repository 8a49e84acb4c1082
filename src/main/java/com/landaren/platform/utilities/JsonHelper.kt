package com.landaren.platform.utilities

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** Objects to JSON text and back (Gson). */
object JsonHelper {
    private val gson = Gson()

    fun toJSONString(value: Any?): String = gson.toJson(value)

    /** The object that json holds, or null for no text or text that is not such an object. */
    fun <T> fromJSON(json: String?, type: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
