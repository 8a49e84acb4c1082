package com.dalvivex.sdk.platform.common.utils

import com.landaren.combo.trace.H5LogProxy

/** Reports of the SDK's flows to its log service: a field map, then a message or an error. */
object KibanaDataReportUtils {
    fun create(): MutableMap<String, Any> = HashMap()

    fun addData(fields: MutableMap<String, Any>, vararg data: Pair<String, Any>) {
        fields.putAll(data)
    }

    fun handleMessage(fields: MutableMap<String, Any>, message: String) {
        fields["message"] = message
        H5LogProxy.recordEvent(fields)
    }

    fun handleThrowable(fields: MutableMap<String, Any>, t: Throwable, message: String) {
        fields["error"] = t.toString()
        handleMessage(fields, message)
    }
}
