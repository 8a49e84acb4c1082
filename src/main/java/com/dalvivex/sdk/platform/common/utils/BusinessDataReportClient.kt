/*
 * Holds one field map per client, which setData fills (a later pair with the same key replaces the
 * earlier one), and sends it with every stage report to H5LogProxy.
 */
package com.dalvivex.sdk.platform.common.utils

import com.landaren.combo.trace.H5LogProxy

/** Reports the stages of one business flow (its data set once): starting, success, failure. */
class BusinessDataReportClient {
    private val data = HashMap<String, Any?>()

    fun setData(vararg pairs: Pair<String, Any?>) {
        data.putAll(pairs)
    }

    fun reportStarting(scene: String, message: String) = report("starting", scene, message)

    @JvmOverloads
    fun reportSuccess(scene: String, message: String, extra: String? = null) = report("success", scene, message, extra)

    /**
     * t's message is appended with no separator: "pay failed: " and "timeout" give "pay failed:
     * timeout". A null t or null message leaves the message unchanged.
     */
    fun reportFailure(scene: String, t: Throwable?, message: String) = report("failure", scene, message + (t?.message ?: ""))

    private fun report(stage: String, scene: String, message: String, extra: String? = null) {
        // With +, the right map wins on a key clash, so these stage fields override same-named
        // keys from setData.
        H5LogProxy.recordEvent(data + mapOf("stage" to stage, "scene" to scene, "message" to message, "extra" to extra))
    }
}
