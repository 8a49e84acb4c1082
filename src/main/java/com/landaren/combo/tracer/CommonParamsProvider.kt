package com.landaren.combo.tracer

/** The fields every tracking event carries (country, language, …). */
object CommonParamsProvider {
    private val params = HashMap<String, Any>()

    fun getTrackCommonParams(): MutableMap<String, Any> = params
}
