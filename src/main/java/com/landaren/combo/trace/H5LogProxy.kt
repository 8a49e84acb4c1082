/*
 * Writes events to ComboLog at info level and alarms at warning level, each data map turned into
 * JSON by one shared Gson.
 */
package com.landaren.combo.trace

import com.google.gson.Gson
import com.torvinor.framework.utils.ComboLog

/** The SDK's event and alarm log. */
object H5LogProxy {
    private val gson = Gson()

    fun recordEvent(data: Map<String, Any?>?) {
        ComboLog.i("event " + gson.toJson(data))
    }

    fun alarm(code: Int, msg: String, data: Map<String, Any?>?) {
        ComboLog.w("alarm $code $msg " + gson.toJson(data))
    }
}
